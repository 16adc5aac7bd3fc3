/*
 * A paged list fragment that uses one loader id. Each page request restarts that loader with a
 * page number, and PageLoader calls onInitData for page 1 or onLoadMore for later pages on a
 * background thread. onLoadFinished appends the results, records the last loaded page and whether
 * more may follow, and sets the footer text. The next page is requested by tapping the footer or
 * by scrolling to it, and only one request can be started at a time through that path.
 */
package com.brinovo.smartgate.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinovo.smartgate.R;

import java.util.List;

/**
 * 分页列表：第一页由onInitData加载，滑到底部或点击底部时由onLoadMore加载下一页，返回空表示没有更多
 */
public abstract class SPullLoadListFragment<T> extends Fragment implements
		LoaderManager.LoaderCallbacks<List<T>>, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	private static final String ARG_PAGE = "page";

	private ListView mListView;
	private View mFooterView;
	private TextView mFooterTextView;
	private ProgressBar mFooterLoadingView;
	private ArrayAdapterCompat<T> mAdapter;
	/**
	 * The last page that returned data. It stays 0 until the first page succeeds.
	 */
	private int mCurrentPage;
	/**
	 * Set by showFooterLoading and cleared in onLoadFinished. While it is set, loadNextPage does
	 * nothing.
	 */
	private boolean mLoading;
	private boolean mHasMore;

	protected abstract int getLoaderId();

	protected abstract ArrayAdapterCompat<T> onCreateListAdapter();

	protected abstract List<T> onInitData(Context context) throws Exception;

	protected abstract List<T> onLoadMore(Context context, Integer currentPage) throws Exception;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mListView = new ListView(getActivity());
		mFooterView = inflater.inflate(R.layout.pull_both_footer, mListView, false);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pulldown_footer_text);
		mFooterLoadingView = (ProgressBar) mFooterView.findViewById(R.id.pulldown_footer_loading);
		mListView.addFooterView(mFooterView);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		return mListView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAdapter = onCreateListAdapter();
		mListView.setAdapter(mAdapter);
		showFooterLoading();
		// restartLoader replaces any earlier loader with this id by a fresh page-1 request, so no
		// earlier result is reused.
		getLoaderManager().restartLoader(getLoaderId(), pageArgs(1), this);
	}

	public ListView getListView() {
		return mListView;
	}

	public ArrayAdapterCompat<T> getAdapter() {
		return mAdapter;
	}

	// 重新从第一页加载
	public void forceLoad() {
		showFooterLoading();
		getLoaderManager().restartLoader(getLoaderId(), pageArgs(1), this);
	}

	private void loadNextPage() {
		// Paging also stops after a page came back empty, until a later result sets mHasMore
		// again.
		if (mLoading || !mHasMore) {
			return;
		}
		showFooterLoading();
		getLoaderManager().restartLoader(getLoaderId(), pageArgs(mCurrentPage + 1), this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The footer is a list item, so taps on it arrive here.
		if (view == mFooterView) {
			loadNextPage();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the footer, so this fires when scrolling has stopped with the footer
		// as the last visible row.
		if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
			loadNextPage();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public Loader<List<T>> onCreateLoader(int id, Bundle args) {
		return new PageLoader<T>(getActivity(), this, args.getInt(ARG_PAGE));
	}

	@Override
	public void onLoadFinished(Loader<List<T>> loader, List<T> data) {
		// The page is read back from the loader because the callback carries no other record of
		// which request the result belongs to.
		int page = ((PageLoader<T>) loader).mPage;
		mLoading = false;
		if (((PageLoader<T>) loader).mFailed) {
			// A failure keeps mHasMore true and leaves mCurrentPage unchanged, so the next tap
			// retries the same page. After a failed first load, mCurrentPage is 0 and the retry
			// requests page 1 again.
			mHasMore = true;
			mFooterLoadingView.setVisibility(View.GONE);
			mFooterTextView.setText("加载失败，点击重试");
			return;
		}
		if (page == 1) {
			// Page 1 replaces the content, which is how forceLoad refreshes the list.
			mAdapter.clear();
		}
		// A null or empty page ends paging and does not advance mCurrentPage.
		mHasMore = data != null && !data.isEmpty();
		if (mHasMore) {
			mAdapter.addAll(data);
			mCurrentPage = page;
		}
		mFooterLoadingView.setVisibility(View.GONE);
		// Example: if page 1 returns an empty list the footer shows "暂无数据". If page 3 is empty
		// after two full pages it shows "已经加载完全".
		if (mAdapter.isEmpty()) {
			mFooterTextView.setText("暂无数据");
		} else {
			mFooterTextView.setText(mHasMore ? "加载更多" : "已经加载完全");
		}
	}

	@Override
	public void onLoaderReset(Loader<List<T>> loader) {
	}

	private void showFooterLoading() {
		mLoading = true;
		mFooterTextView.setText("加载中...");
		mFooterLoadingView.setVisibility(View.VISIBLE);
	}

	private static Bundle pageArgs(int page) {
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, page);
		return args;
	}

	private static class PageLoader<T> extends AsyncTaskLoader<List<T>> {

		private final SPullLoadListFragment<T> mFragment;
		private final int mPage;
		private boolean mDelivered;
		/**
		 * Set on the background thread when the data method throws. onLoadFinished reads it to
		 * tell a failure from an empty page.
		 */
		private boolean mFailed;
		private List<T> mData;

		PageLoader(Context context, SPullLoadListFragment<T> fragment, int page) {
			super(context);
			mFragment = fragment;
			mPage = page;
		}

		@Override
		public List<T> loadInBackground() {
			try {
				if (mPage == 1) {
					return mFragment.onInitData(getContext());
				}
				return mFragment.onLoadMore(getContext(), mPage);
			} catch (Exception e) {
				e.printStackTrace();
				mFailed = true;
				return null;
			}
		}

		@Override
		public void deliverResult(List<T> data) {
			mDelivered = true;
			mData = data;
			super.deliverResult(data);
		}

		/**
		 * Once a result has been delivered, restarting hands back the cached result instead of
		 * loading again. Before the first delivery, it calls the loader's own forceLoad to start
		 * the background work.
		 */
		@Override
		protected void onStartLoading() {
			if (mDelivered) {
				deliverResult(mData);
			} else {
				forceLoad();
			}
		}
	}
}
