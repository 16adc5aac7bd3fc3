/*
 * WebView that also fires its click listener on a tap, detected by comparing the touch down and up
 * positions.
 */
package com.brinovo.smartgate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;

/**
 * 可点击的WebView：轻点时触发OnClickListener（普通WebView自己处理触摸，不回调点击）
 */
public class ExtendedWebview extends WebView {

	private float downX, downY;

	public ExtendedWebview(Context context) {
		super(context);
	}

	public ExtendedWebview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			// A tap means the finger moved less than the touch slop on both axes, such as 5px with
			// a 16px slop. Every event still goes on to WebView afterwards.
			if (Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop) {
				performClick();
			}
			break;
		}
		return super.onTouchEvent(event);
	}
}
