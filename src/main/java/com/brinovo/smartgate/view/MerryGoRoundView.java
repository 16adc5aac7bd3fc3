/*
 * Single-line TextView whose text scrolls as a marquee forever.
 */
package com.brinovo.smartgate.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 走马灯标题：一行显示，文字超出宽度时循环滚动
 */
public class MerryGoRoundView extends TextView {

	public MerryGoRoundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	// 不需获得焦点也一直滚动
	@Override
	public boolean isFocused() {
		// TextView only runs a marquee while focused or selected, so reporting focus keeps it
		// running without real focus.
		return true;
	}
}
