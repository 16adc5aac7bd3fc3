/*
 * ListView with a pull-down refresh header and scroll callbacks. onTouchEvent first offers down,
 * move and up events to the OnListViewScrollListener. It then drives a state machine from DONE
 * through PULL_TO_REFRESH and RELEASE_TO_REFRESH to REFRESHING, while updateHeader sets the
 * header's text, spinner and top padding for each state. The refresh stays shown until
 * onRefreshComplete, and onScroll reports reaching the top or bottom of the list.
 */
package com.brinovo.smartgate.view;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 可下拉刷新的ListView，滑动手势交给OnListViewScrollListener处理
 */
public class PullDownListView extends ListView implements AbsListView.OnScrollListener {

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** 手指移动距离与头部显示距离的比例 */
	private static final int RATIO = 2;

	/** 松手时是否需要刷新 */
	public static boolean canRefleash = false;
	/** 是否可以下拉刷新 */
	public boolean showRefresh = true;

	private OnListViewScrollListener mOnListViewScrollListener;
	private LinearLayout mHeaderView;
	private TextView mHeaderText;
	private ProgressBar mHeaderProgress;
	private int mHeaderHeight;
	private int mState = DONE;
	private boolean mRecording;
	private int mStartY;
	private int mLastY;
	private int mBottomPosition;

	public PullDownListView(Context context) {
		super(context);
		initHeader(context);
		setOnScrollListener(this);
	}

	private void initHeader(Context context) {
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		mHeaderView = new LinearLayout(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderProgress = new ProgressBar(context, null,
				android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderView.addView(mHeaderProgress);
		mHeaderText = new TextView(context);
		mHeaderText.setPadding(padding, padding, padding, padding);
		mHeaderText.setText("下拉刷新");
		mHeaderView.addView(mHeaderText);
		// Measuring unconstrained gives the header height before layout; the negative top padding
		// then hides the header.
		mHeaderView.measure(0, 0);
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		mHeaderView.setPadding(0, -mHeaderHeight, 0, 0);
		// The header is added as non-selectable and counts in getHeaderViewsCount, so it shifts
		// item positions by one.
		addHeaderView(mHeaderView, null, false);
	}

	public void setOnListViewScrollListener(OnListViewScrollListener listener) {
		mOnListViewScrollListener = listener;
	}

	/**
	 * 设置底部不计入列表内容的条目数(如加载更多)
	 */
	public void setBottomPosition(int index) {
		mBottomPosition = index;
	}

	/**
	 * 刷新完成，收起头部
	 */
	public void onRefreshComplete() {
		mState = DONE;
		updateHeader();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int y = (int) ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			mRecording = false;
			if (mOnListViewScrollListener != null
					&& mOnListViewScrollListener.onMotionDown(ev)) {
				// A listener returning true consumes the event, and the list does not see it.
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int delta = y - mLastY;
			mLastY = y;
			if (mOnListViewScrollListener != null
					&& mOnListViewScrollListener.onMotionMove(ev, delta)) {
				return true;
			}
			if (showRefresh && mState != REFRESHING) {
				// Recording starts at the first move seen while the list is at its top, and that y
				// becomes the baseline.
				if (!mRecording && isAtTop()) {
					mRecording = true;
					mStartY = y;
				}
				if (mRecording) {
					// Half the finger travel reveals the header, so dragging 200px shows 100px.
					// Once that reaches the header height, releasing will refresh.
					int pull = (y - mStartY) / RATIO;
					if (pull > 0) {
						mState = pull >= mHeaderHeight ? RELEASE_TO_REFRESH
								: PULL_TO_REFRESH;
						updateHeader();
						mHeaderView.setPadding(0, pull - mHeaderHeight, 0, 0);
						// Keeps the list on its first row while the header grows; returning true
						// stops the list from scrolling.
						setSelection(0);
						return true;
					} else if (mState != DONE) {
						mState = DONE;
						updateHeader();
					}
					// Recording stops once the list has left the top, so a later pull needs a new
					// baseline.
					mRecording = isAtTop();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mRecording = false;
			if (mState == RELEASE_TO_REFRESH) {
				mState = REFRESHING;
				// This static flag is shared by every instance and is set here when a release
				// starts a refresh.
				canRefleash = true;
				updateHeader();
			} else if (mState == PULL_TO_REFRESH) {
				mState = DONE;
				updateHeader();
			}
			// The header state is settled before the listener sees the up event, so consuming the
			// event cannot leave the header half pulled.
			if (mOnListViewScrollListener != null
					&& mOnListViewScrollListener.onMotionUp(ev)) {
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isAtTop() {
		// True when the first row is shown with its top not scrolled above the list, or when the
		// list is empty.
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}

	private void updateHeader() {
		// The pull states leave the padding to onTouchEvent; REFRESHING shows the header in full
		// and DONE hides it again.
		switch (mState) {
		case PULL_TO_REFRESH:
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderText.setText("下拉刷新");
			break;
		case RELEASE_TO_REFRESH:
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderText.setText("松开刷新");
			break;
		case REFRESHING:
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderText.setText("正在刷新...");
			mHeaderView.setPadding(0, 0, 0, 0);
			break;
		default:
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderText.setText("下拉刷新");
			mHeaderView.setPadding(0, -mHeaderHeight, 0, 0);
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (mOnListViewScrollListener == null || visibleItemCount == 0) {
			return;
		}
		if (firstVisibleItem == 0) {
			mOnListViewScrollListener.onScrollToTop(firstVisibleItem);
		}
		// The last mBottomPosition rows are excluded. With 22 rows and a value of 1, showing rows
		// 15 to 20 already reports the bottom with index 20. Both callbacks repeat on every scroll
		// while their condition holds, and their results are ignored.
		if (firstVisibleItem + visibleItemCount >= totalItemCount - mBottomPosition) {
			mOnListViewScrollListener.onScrollToBottom(firstVisibleItem
					+ visibleItemCount - 1);
		}
	}

	/**
	 * 列表滑动及手势监听
	 */
	public interface OnListViewScrollListener {
		/** 滑动到顶部 */
		boolean onScrollToTop(int firstItem);

		/** 滑动到底部 */
		boolean onScrollToBottom(int lastItem);

		boolean onMotionDown(MotionEvent ev);

		boolean onMotionMove(MotionEvent ev, int delta);

		boolean onMotionUp(MotionEvent ev);
	}
}
