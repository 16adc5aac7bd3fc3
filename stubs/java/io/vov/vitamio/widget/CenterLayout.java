/*
 * Stand-in for Vitamio's io.vov.vitamio.widget.CenterLayout: a layout that
 * centres its children.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

public class CenterLayout extends FrameLayout {

	public CenterLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setForegroundGravity(Gravity.CENTER);
	}
}
