/*
 * A ProgressBar switched to indeterminate mode on creation, so it spins without any progress
 * value.
 */
package com.brinovo.smartgate.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 加载框中旋转的进度条
 */
public class CustomProgressBar extends ProgressBar {

	public CustomProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIndeterminate(true);
	}
}
