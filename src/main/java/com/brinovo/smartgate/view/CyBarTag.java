/*
 * A horizontal layout holding one tag image that slides by animating the layout's scroll offset
 * with a Scroller; toScroll starts a move and computeScroll advances it frame by frame.
 */
package com.brinovo.smartgate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.brinovo.smartgate.R;

public class CyBarTag extends LinearLayout {

	ImageView img;

	public CyBarTag(Context context) {
		super(context);
		init(context);
	}

	public CyBarTag(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private Scroller mScroller;

	private void init(Context context) {
		mScroller = new Scroller(context);

		img = new ImageView(context);
		this.addView(img);
	}

	public void setSize(int w, int h) {
		LayoutParams lp = new LayoutParams(w, h);
		// The negative margin of one width puts the image's right edge at the layout's left edge.
		lp.setMargins(-w, 0, 0, 0);
		img.setLayoutParams(lp);
		img.setBackgroundResource(R.drawable.progressbar_tag);
	}

	public void toScroll(int dis, int delay) {
		// A new move is ignored while one is still running.
		if (!mScroller.computeScrollOffset()) {
			mScroller.setFinalX(-dis);
			Log.i("frag", "dis:" + dis);
			// Seven ms per pixel, kept only when it falls between 1000 and 2000: 200 px gives 1400
			// ms, while 100 px (700) and 300 px (2100) both give 2000.
			int ms = Math.abs(dis) * 7;
			if (ms < 1000 || ms > 2000) {
				ms = 2000;
			}
			mScroller.startScroll(-dis, 0, dis, 0, ms);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

}
