/*
 * Shows the cached user's training courses as a paged list that can be refreshed from the top or
 * extended from the bottom. onCreateView wires up the list and starts the first load. Each load
 * runs TrainingCourseListTask on a new thread for the current mPageIndex. It passes the outcome to
 * sendUiMessage as one of the MSG_ codes that handleUiMessage switches on to update the adapter
 * and the list's end state. mPageIndex and mTotalPage are shared between those threads and the
 * pull callbacks.
 */
package com.brinovo.smartgate.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.adapter.TraningCourseAdapter;
import com.brinovo.smartgate.entity.TraingCourseInfoBean;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.framework.common.base.BaseFragment;
import com.brinovo.smartgate.imagedownload.utils.NetWorkUtil;
import com.brinovo.smartgate.network.httptask.TrainingCourseListTask;
import com.brinovo.smartgate.ui.activity.TrainingCourseSignInRecordActivity;
import com.brinovo.smartgate.utils.VCache;
import com.brinovo.smartgate.view.PullBothListView;

import java.util.List;

public class TrainingCourseFragment extends BaseFragment implements PullBothListView.OnSlideListener {
	
	private TextView tv_no_data;
	
	private PullBothListView pblv_content;
	
	private ListView mListView;
	
	private TraningCourseAdapter mAdapter;
	
	/**
	 * One-based page for the next load; onRefresh resets it to 1 and onGetMore advances it.
	 */
	private int mPageIndex = 1;
	
	/**
	 * Total page count from the last successful response; while it stays -1, onGetMore never
	 * advances a page.
	 */
	private int mTotalPage = -1;
	
	private int mPNum = 10;
	
	/**
	 * Pixel offset of the first visible row, saved in onPause along with mPosition and reapplied
	 * in initData so a recreated view keeps its scroll spot.
	 */
	private int mLvChildTop = 0;
	
	private int mPosition = 0;
	
	private String mUrl = "";
	
	private String mUid = "";
	
	private static final int MSG_ERROR = 1;
	
	private static final int MSG_SERVER_ERROR = 2;
	
	private static final int MSG_NODATA = 3;
	
	private static final int MSG_SUCCESS = 4;
	
	private static final int MSG_LOADED = 5;
	
	private static final int MSG_LOADING = 6;
	
	public static TrainingCourseFragment newInstance() {
		TrainingCourseFragment fr = new TrainingCourseFragment();
		return fr;
	}
	
	public TrainingCourseFragment() {
		
	}
	
	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
			case MSG_SERVER_ERROR:
				// The reply comes from a background request, so the fragment may already be
				// detached; resources are read only while it is added.
				if (isAdded()) {
					showToast(NetWorkUtil.isNetworkAvailable(getActivity()) ? getResources().getString(R.string.server_error) : getResources().getString(R.string.not_connect));
				}
				break;
			
			case MSG_NODATA:
				// The empty hint is shown only for the first page, so an empty later page keeps
				// the rows already loaded.
				if (mPageIndex <= 1) {
					tv_no_data.setVisibility(View.VISIBLE);
				}
				// With 3 pages in total, page 3 gives false here, so the list still accepts a pull
				// for more; onGetMore then finds 3 < 3 false and ends loading.
				pblv_content.setHasNoContent(mPageIndex > mTotalPage ? true : false);
				break;
			
			case MSG_SUCCESS:
				// Page 1 replaces the adapter contents, so a refresh drops the old rows; later
				// pages append.
				if (mPageIndex > 1) {
					mAdapter.addData((List<TraingCourseInfoBean>) msg.obj);
				} else {
					mAdapter.setData((List<TraingCourseInfoBean>) msg.obj);
				}
				tv_no_data.setVisibility(View.GONE);
				pblv_content.setHasNoContent(mPageIndex > mTotalPage ? true : false);
				break;
			
			default:
				break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.traning_course_list_fragment, container, false);
		pblv_content = (PullBothListView) v.findViewById(R.id.pblv_content);
		mListView = pblv_content.getListView();
		pblv_content.setFooterLineShow(false);
		mListView.setDivider(getResources().getDrawable(android.R.color.transparent));
		mListView.setDividerHeight(0);
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setVerticalFadingEdgeEnabled(false);
		tv_no_data = (TextView) v.findViewById(R.id.tv_no_data);
		
		initEvents();
		initData();
		return v;
	}
	
	private void initEvents() {
		pblv_content.setOnPullDownListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TraingCourseInfoBean course = (TraingCourseInfoBean) parent.getItemAtPosition(position);
				// Status -1 only shows a toast; any other status opens the sign-in record screen
				// with the course uid and name as extras.
				if (course.getStatus() == -1) {
					showToast("课程未开始");
				} else {
					Intent intent = new Intent(getActivity(), TrainingCourseSignInRecordActivity.class);
					intent.putExtra("trainLessonUid", course.getTrainLessonUid());
					intent.putExtra("trainName", course.getTrainName());
					startActivity(intent);
				}
			}
		});
	}
	
	private void initData() {
		VUser user = VCache.getCacheUser(getActivity());
		mUrl = user.getServiceUrl();
		mUid = user.getUid();
		// The adapter is kept when only the view is rebuilt, so its rows survive.
		if (mAdapter == null) {
			mAdapter = new TraningCourseAdapter(getActivity());
		}
		mListView.setAdapter(mAdapter);
		mListView.setSelectionFromTop(mPosition, mLvChildTop);
		runLoadTrainingCourseListTask();
	}
	
	private void runLoadTrainingCourseListTask() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				TrainingCourseListTask task = new TrainingCourseListTask();
				// mPageIndex is read on this worker thread when the request is built, so a change
				// made before this point changes the page fetched.
				TrainingCourseListTask.TrainingCourseListResponse result = task.request(mUrl, mUid, mPageIndex, mPNum);
				Message msg = Message.obtain();
				// A null result is treated as a server error, and the toast text then depends on
				// network availability.
				if (result == null) {
					msg.what = MSG_SERVER_ERROR;
					sendUiMessage(msg);
				} else {
					if (result != null && result.isOk()) {
						// 请求成功
						mTotalPage = result.getTotalPageNum();
						if (result.getTrainingCourseBeans() != null) {
							msg.what = MSG_SUCCESS;
							msg.obj = result.getTrainingCourseBeans();
							sendUiMessage(msg);
						} else {
							// 无数据情况
							msg.what = MSG_NODATA;
							String errorMsg = result.getMsg();
							// Falls back to fixed text when the server message is null or empty.
							if ((errorMsg == null) || (TextUtils.isEmpty(errorMsg))) {
								errorMsg = "我的培训课程列表数据为空";
							}
							msg.obj = errorMsg;
							sendUiMessage(msg);
						}
						
					} else {
						// 请求失败的情况
						msg.what = MSG_ERROR;
						String errorMsg = result.getErrorMsg();
						if ((errorMsg == null) || (TextUtils.isEmpty(errorMsg))) {
							errorMsg = "获取我的培训课程列表失败";
						}
						msg.obj = errorMsg;
						sendUiMessage(msg);
					}
				}
			}
		}).start();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mPosition = mListView.getFirstVisiblePosition();
		View v = mListView.getChildAt(0);
		mLvChildTop = (v == null) ? 0 : v.getTop();
	}
	
	@Override
	public void onRefresh() {
		mPageIndex = 1;
		runLoadTrainingCourseListTask();
		// Runs right after the thread starts, so the pull indicator closes without waiting for the
		// reply.
		pblv_content.refreshComplete();
	}
	
	@Override
	public void onGetMore() {
		// Requests a next page only while one is known to exist; otherwise it ends the load-more
		// state and flags the list as having no further content.
		if (mPageIndex < mTotalPage) {
			mPageIndex++;
			runLoadTrainingCourseListTask();
		} else {
			pblv_content.loadMoreComplete();
			pblv_content.setHasNoContent(mPageIndex >= mTotalPage);
		}
	}
}
