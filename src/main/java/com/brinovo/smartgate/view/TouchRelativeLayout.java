/*
 * Calls its listener's showControlbar for every touch event that reaches this layout, then
 * dispatches normally so child views still receive the event.
 */
package com.brinovo.smartgate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class TouchRelativeLayout extends RelativeLayout {

	public void setTouchListener(ITouchListener touchListener) {
		this.touchListener = touchListener;
	}

	public TouchRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}

	public TouchRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public TouchRelativeLayout(Context context) {
		super(context);
		
	}
	
	private ITouchListener touchListener;
 
	public interface ITouchListener {
		void showControlbar();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Throws a NullPointerException on the first touch if setTouchListener has not been
		// called.
		touchListener.showControlbar();
		return super.dispatchTouchEvent(ev);
	}

}
