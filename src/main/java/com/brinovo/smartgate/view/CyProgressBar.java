/*
 * A horizontal progress bar with a CyBarTag layered over it in a frame, so the tag can slide as
 * progress changes. onMeasure records the last laid-out width and height and sizes the tag to the
 * tag width and that height. setProgress then turns the percentage into a pixel distance from that
 * width and tells the tag to scroll there.
 */
package com.brinovo.smartgate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.brinovo.smartgate.R;

public class CyProgressBar extends FrameLayout {

	ProgressBar bar;
	CyBarTag img;
	private int defaultTagWidth = 50;
	private Context mContext;

	public CyProgressBar(Context context) {
		super(context);

		init(context);
	}

	public CyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public CyProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	int width, height;

	private void init(Context context) {
		mContext = context;
		bar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);

		bar.setProgressDrawable(getResources().getDrawable(
				R.drawable.progressbar_progress));
		this.addView(bar, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));

		img = new CyBarTag(context);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		this.addView(img, lp);
	}

	public void setProgress(int p) {
		bar.setProgress(p);
		// Treats p as a percent of the last laid-out width: p = 40 on 500 px gives 200 px, and
		// before the first layout the width is 0, so the distance is 0.
		int dis = (int) (p / 100.0 * width);
		img.toScroll(dis, 0);
	}
	
	public void setTagWidthByDP(int tagWidth) {
		// Takes effect at the next measure pass, where the tag is resized.
		defaultTagWidth = dip2px(mContext, tagWidth);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		widthSize = MeasureSpec.makeMeasureSpec(widthSize, widthMode);
		heightSize = MeasureSpec.makeMeasureSpec(heightSize, heightMode);

		// getWidth and getHeight return the previous layout's size, not this measure's, so the
		// first pass sizes the tag with height 0.
		width = this.getWidth();
		height = this.getHeight();

		img.setSize(defaultTagWidth, height);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public int dip2px(Context context, float dpValue){  
        final float scale = context.getResources().getDisplayMetrics().density;  
        // Rounds to the nearest pixel: 15 dp at density 1.5 is 22.5, plus 0.5 gives 23.
        return (int) (dpValue * scale + 0.5f);  
    }  
}
