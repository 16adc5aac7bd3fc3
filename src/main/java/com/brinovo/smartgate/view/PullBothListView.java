/*
 * Hosts a PullDownListView in a vertical LinearLayout, adds a clickable footer that shows
 * load-more state, and turns the list's scroll and touch callbacks into onGetMore and onRefresh
 * calls on an OnSlideListener. Load-more starts either from a footer click or from
 * onScrollToBottom. Both paths set mIsFetchMoreing, so no second request fires until
 * loadMoreComplete or setHasNoContent clears it. Refresh fires from onMotionUp when the list's
 * canRefleash flag is set. setOnPullDownListener must be called before any of these triggers,
 * because the listener is used without a null check.
 */
package com.brinovo.smartgate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovo.smartgate.R;

/**
 * 支持下拉刷新和底部加载更多的PullDownListView
 */
public class PullBothListView extends LinearLayout implements PullDownListView.OnListViewScrollListener {
    private PullDownListView mListView;
    private TextView mFooterTextView;
    private ProgressBar mFooterLoadingView;
    private OnSlideListener mOnPullDownListener;
    /**
     * True from the moment a load-more request is sent until loadMoreComplete or setHasNoContent
     * resets it, which keeps onGetMore from being called twice for one load.
     */
    private boolean mIsFetchMoreing;
    private View mFooterLine;
    private RelativeLayout mFooterView;

    /**
     * Pixel threshold on the raw screen Y distance from the down point, used by onMotionMove.
     */
    private static final int START_PULL_DEVIATION = 50;
    /** 是否自动填充 */
    private boolean mEnableAutoFetchMore = true;
    /** 是否有内容 */
    private boolean mHasNoContent; // 用来记录一直到底部没有数据了。

    public PullBothListView(Context context) {
        super(context);
        initPullBothListView(context);
    }

    public PullBothListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPullBothListView(context);
    }

    private void initPullBothListView(Context context) {
        setOrientation(VERTICAL);

        // footer view
        mFooterView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.pull_both_footer, null);
        mFooterTextView = (TextView) mFooterView.findViewById(R.id.pulldown_footer_text);
        mFooterLoadingView = (ProgressBar) mFooterView.findViewById(R.id.pulldown_footer_loading);
        mFooterLine = mFooterView.findViewById(R.id.v_footer_line);

        // init footer view
        mFooterView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Unlike onScrollToBottom, the click path ignores mEnableAutoFetchMore, so a
                // visible footer still loads on tap when auto-fetch is off.
                if (!mIsFetchMoreing && !mHasNoContent) {
                    mIsFetchMoreing = true;
                    mFooterTextView.setText("加载中...");
                    mFooterLoadingView.setVisibility(View.VISIBLE);
                    mOnPullDownListener.onGetMore();
                }
            }
        });

        // init list view
        mListView = new PullDownListView(context);
        mListView.setOnListViewScrollListener(this);
        mListView.setCacheColorHint(0);
        addView(mListView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        mListView.setDivider(getContext().getResources().getDrawable(R.drawable.list_divider));
        mListView.setDividerHeight(1);
        mListView.addFooterView(mFooterView);
        mListView.setFooterDividersEnabled(false);
    }

    /**
     * 判断是否能填充屏幕
     * 
     * @return
     */
    private boolean isFillScreenItem() {
        // Returns true only when some data items lie off-screen, with the footer subtracted from
        // both the last visible position and the total count. Example: 20 items plus footer with
        // positions 0 to 10 visible gives 10 visible against 20 total, so true. Five items that
        // all fit give 5 against 5, so false and no auto-load.
        int firstVisibleItem = mListView.getFirstVisiblePosition();
        int lastVisibleItem = mListView.getLastVisiblePosition() - mListView.getFooterViewsCount();

        int visibleItemCount = lastVisibleItem - firstVisibleItem + 1;
        int totalItemCount = mListView.getCount() - mListView.getFooterViewsCount();
        if (visibleItemCount < totalItemCount) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onScrollToTop(int firstItem) {
        return true;
    }

    @Override
    public boolean onScrollToBottom(int lastItem) {
        // Auto load-more needs auto-fetch enabled, no request in flight and more content left, and
        // it returns true only when it starts a request.
        if (mEnableAutoFetchMore && !mIsFetchMoreing && !mHasNoContent) {
            // 只有在列表能填满屏幕的情况下触发LOADING
            if (isFillScreenItem()) {
                mIsFetchMoreing = true;
                mFooterTextView.setText("加载中...");
                mFooterLoadingView.setVisibility(View.VISIBLE);
                mOnPullDownListener.onGetMore();
                return true;
            }
        }
        return false;

    }

    private float mMotionDownLastY;
    private boolean isMoving;

    @Override
    public boolean onMotionDown(MotionEvent ev) {
        mMotionDownLastY = ev.getRawY();
        isMoving = true;
        return false;
    }

    @Override
    public boolean onMotionMove(MotionEvent ev, int delta) {
        isMoving = true;
        // True while the finger stays within START_PULL_DEVIATION of the down point; for example
        // 30 px gives true and 60 px gives false.
        return Math.abs(ev.getRawY() - mMotionDownLastY) < START_PULL_DEVIATION;

    }

    @Override
    public boolean onMotionUp(MotionEvent ev) {
        // canRefleash is static and so shared by every PullDownListView; clearing it here makes
        // one release fire one onRefresh.
        if (PullDownListView.canRefleash) {
            PullDownListView.canRefleash = false;
            mOnPullDownListener.onRefresh();
        }
        isMoving = false;
        return false;
    }

    /**
     * 设置底部的监听器
     * 
     * @param listener
     */
    public void setOnPullDownListener(OnSlideListener listener) {
        mOnPullDownListener = listener;
    }

    /**
     * 获取ListView对象
     * 
     * @return
     */
    public ListView getListView() {
        return mListView;
    }

    /**
     * 下拉刷新完成
     */
    public void refreshComplete() {
        mListView.onRefreshComplete();
    }

    /**
     * 加载更多完成
     */
    public void loadMoreComplete() {
        mIsFetchMoreing = false;
        mFooterTextView.setText("加载更多");
        mFooterLoadingView.setVisibility(View.GONE);
    }

    /**
     * 设置顶部是否可用
     * 
     * @param enable
     */
    public void setHeaderEnable(boolean enable) {
        mListView.showRefresh = enable;
    }

    /**
     * 设置底部是否可用
     * 
     * @param enable
     * @param isShow
     */
    public void setFooterEnable(boolean enable, boolean isShow) {
        if (enable) {
            mListView.setBottomPosition(1);
        }

        mEnableAutoFetchMore = enable;
        if (!isShow) {
            // Removing the footer hides the load-more text, but onScrollToBottom can still call
            // onGetMore if enable is true.
            mListView.removeFooterView(mFooterView);
            mListView.setFooterDividersEnabled(true);
        }
    }

    /**
     * 设置是否显示Footerline
     * 
     * @param isShow
     */
    public void setFooterLineShow(boolean isShow) {
        if (isShow) {
            mListView.setFooterDividersEnabled(true);
        } else {
            mFooterLine.setVisibility(GONE);
        }
    }

    /**
     * 设置是否有内容可以加载
     * 
     * @param b
     */
    public void setHasNoContent(boolean b) {
        mHasNoContent = b;
        // Also ends any pending load-more, so a separate loadMoreComplete call is not needed after
        // this.
        mIsFetchMoreing = false;
        mFooterTextView.setText(b ? "已经加载完全" : "加载更多");
        mFooterLoadingView.setVisibility(View.GONE);
    }

    public boolean isMoving() {
        return isMoving;
    }

    /**
     * 监听列表滑动手势接口
     */
    public static interface OnSlideListener {
        /**
         * 滑动至底部加载更多
         */
        public void onGetMore();

        /**
         * 滑动到顶部刷新
         */
        public void onRefresh();
    }
}
