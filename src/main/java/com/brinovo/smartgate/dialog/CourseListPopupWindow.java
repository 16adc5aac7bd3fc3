/*
 * Drop-down popup with three image items that forwards the clicked item's view id to an optional
 * listener. The constructor inflates the layout, registers this window as the click handler for
 * each item and sizes the window to its content. show anchors it below a view, and onClick closes
 * the window before notifying the listener.
 */
package com.brinovo.smartgate.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.brinovo.smartgate.R;

/**
 * 课程学习右上角"更多"弹出列表：写笔记、写评论、提问
 */
public class CourseListPopupWindow extends PopupWindow implements View.OnClickListener {

	private OnPopuItemClickListener onPopuItemClickListener;

	public CourseListPopupWindow(Context context) {
		super(context);
		View menuView = LayoutInflater.from(context).inflate(R.layout.course_list_popupwindow, null);
		menuView.findViewById(R.id.iv_course_note).setOnClickListener(this);
		menuView.findViewById(R.id.iv_course_comment).setOnClickListener(this);
		menuView.findViewById(R.id.iv_course_ask).setOnClickListener(this);
		setContentView(menuView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable plus outside-touchable, together with a non-null transparent background
		// drawable, lets a tap outside the window or the back key dismiss it.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	public void setOnPopuItemClickListener(OnPopuItemClickListener listener) {
		onPopuItemClickListener = listener;
	}

	/**
	 * 在anchor下方显示
	 */
	public void show(View anchor) {
		showAsDropDown(anchor);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// The listener is optional; without one a click only closes the popup.
		if (onPopuItemClickListener != null) {
			onPopuItemClickListener.onItemClick(this, v.getId());
		}
	}

	/**
	 * 列表项点击，tag为被点击项的id
	 */
	public interface OnPopuItemClickListener {
		public void onItemClick(CourseListPopupWindow popupWindow, int tag);
	}
}
