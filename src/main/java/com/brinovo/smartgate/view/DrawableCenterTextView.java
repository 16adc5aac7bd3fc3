package com.brinovo.smartgate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 左侧图标与文字一起居中显示的TextView
 */
public class DrawableCenterTextView extends TextView {

	public DrawableCenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable left = getCompoundDrawables()[0];
		if (left != null) {
			float textWidth = getPaint().measureText(getText().toString());
			float bodyWidth = textWidth + left.getIntrinsicWidth() + getCompoundDrawablePadding();
			canvas.translate((getWidth() - bodyWidth) / 2, 0);
		}
		super.onDraw(canvas);
	}
}
