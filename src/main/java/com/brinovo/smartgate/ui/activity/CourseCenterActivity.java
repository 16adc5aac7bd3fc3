/*
 * Shows a paged list of courses for a folder or a search condition, and lets the user choose a
 * course from it. Background threads do the network work. GetCourseTask fetches one page of ten
 * courses, and ChooseCourseTask submits a choice. Neither thread touches views: each posts a
 * Message through sendUiMessage, and handleUiMessage updates the adapter and the pull list. The
 * fields pageIndex, totalPage, condition, url and uid are shared between those threads and the UI
 * callbacks, so setting pageIndex before starting a GetCourseTask decides which page is fetched.
 */
package com.brinovo.smartgate.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.adapter.CourseCenterAdapter;
import com.brinovo.smartgate.adapter.CourseCenterAdapter.IChooseCourse;
import com.brinovo.smartgate.entity.CourseCenterBean;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.framework.common.base.BaseFragmentActivity;
import com.brinovo.smartgate.network.httptask.CourseCenterTask;
import com.brinovo.smartgate.network.httptask.CourseCenterTask.CourseCenterResponse;
import com.brinovo.smartgate.network.httptask.CourseChooseTask;
import com.brinovo.smartgate.network.httptask.CourseChooseTask.CourseChooseResponse;
import com.brinovo.smartgate.utils.CommonUtil;
import com.brinovo.smartgate.utils.VCache;
import com.brinovo.smartgate.view.PullBothListView;
import com.brinovo.smartgate.view.PullBothListView.OnSlideListener;
import com.brinovo.smartgate.widget.SToast;

import java.util.List;

public class CourseCenterActivity extends BaseFragmentActivity implements OnSlideListener, OnClickListener {

	private ImageView iv_commontitle_left;
	private TextView tv_commontitle_title;
	private ImageView iv_commontitle_back;
	private ImageView iv_commontitle_right;
	private FrameLayout layout_commontitle_search;
	private ImageView iv_search;
	private TextView tv_search_keys;
	private ImageView iv_clear;
	private PullBothListView pblv_center;
	private ListView mListView;
	private CourseCenterAdapter courseCenterAdapter;

	private String folderUid; // 文件夹UID
	private String condition; // 查询条件，模糊查询
	private String url;
	private String uid;

	private ProgressDialog mDialog;
	/**
	 * Stays -1 until the first successful response. While page 1 is shown, 1 < -1 is false, so the
	 * list reports that there is no more content to load.
	 */
	private int totalPage = -1;
	/**
	 * Is 1-based. Refresh, search and leaving search reset it to 1, onGetMore raises it by one,
	 * and a failed load-more lowers it again.
	 */
	private int pageIndex = 1;

	/**
	 * Each choose from the adapter starts its own ChooseCourseTask thread. The result comes back
	 * as message 1, or as -1 on failure.
	 */
	private IChooseCourse chooseCourse = new IChooseCourse() {

		@Override
		public void choose(String lessonUid, String isAllowElective,
				String isAllowApprove, String hasGrade) {

			new ChooseCourseTask(lessonUid, isAllowElective, isAllowApprove,
					hasGrade).start();
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void handleUiMessage(Message msg) {
		// Message codes: 1 is a choose result, 0 is a page of courses, and -1 is a failure from
		// either thread.
		switch (msg.what) {
		case 1:// 选课
			Bundle bundle = msg.getData();
			if (bundle != null && courseCenterAdapter != null) {
				String lessonUid = bundle.getString("lessonUid");
				String elective_lessonStatus = bundle
						.getString("elective_lessonStatus");
				courseCenterAdapter.updatechooseStatus(lessonUid,
						elective_lessonStatus);
			}
			break;
		case 0:
			List<CourseCenterBean> data = (List<CourseCenterBean>) msg.obj;
			// A pageIndex above 1 means the page came from onGetMore, so its rows are appended.
			// Page 1 replaces the whole list.
			if (pageIndex > 1) {
				pblv_center.loadMoreComplete();
				courseCenterAdapter.addData(data);
			} else {
				courseCenterAdapter.setData(data);
				pblv_center.refreshComplete();
			}
			// For example, pageIndex 2 with totalPage 3 gives false, so more pages can still load.
			// At pageIndex 3 it gives true.
			pblv_center.setHasNoContent(pageIndex < totalPage ? false : true);
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			break;
		case -1:
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			// arg1 is 1 only when the request succeeded but returned no rows. In that case the
			// rows of the previous query are cleared, for example after a search with no hits.
			if (msg.arg1 == 1) {
				if (courseCenterAdapter != null) {
					courseCenterAdapter.clearData();
				}
			}
			if (pageIndex > 1) {
				pblv_center.loadMoreComplete();
				// Only a failed list request sets arg2 to 1. Lowering pageIndex undoes the
				// increment from onGetMore, so the next load-more asks for the same page again.
				// Failures from ChooseCourseTask leave arg2 at 0, so they never change pageIndex.
				if (msg.arg2 == 1) {
					pageIndex--;
				}
			} else {
				pblv_center.refreshComplete();
			}
			pblv_center.setHasNoContent(pageIndex < totalPage ? false : true);
			String warning = (String) msg.obj;
			if (!TextUtils.isEmpty(warning)) {
				SToast.makeText(this, warning, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before initData, because initData writes the title view and its task's
		// result uses the adapter and pblv_center. Listeners are attached last, once the views
		// exist.
		setContentView(R.layout.course_center_activity);
		initView();
		initData();
		initListener();
	}

	@SuppressLint("NewApi")
	private void initView() {
		// 自定义ActionBar
		getActionBar().setDisplayHomeAsUpEnabled(false);
		// 设置显示自定义的View作为标题
		getActionBar().setDisplayShowCustomEnabled(true);
		// 隐藏默认标题和图标
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		// 设定自定义的View,等同于XML的android:layout
		ViewGroup actionbarLayout = (ViewGroup) LayoutInflater.from(this)
				.inflate(R.layout.common_title_bar, null);
		iv_commontitle_left = (ImageView) actionbarLayout
				.findViewById(R.id.iv_commontitle_left);
		iv_commontitle_left.setVisibility(View.GONE);

		tv_commontitle_title = (TextView) actionbarLayout
				.findViewById(R.id.tv_commontitle_leftbacktitle);
		tv_commontitle_title.setVisibility(View.VISIBLE);

		iv_commontitle_back = (ImageView) actionbarLayout
				.findViewById(R.id.iv_commontitle_back);
		iv_commontitle_back.setVisibility(View.VISIBLE);

		iv_commontitle_right = (ImageView) actionbarLayout
				.findViewById(R.id.iv_commontitle_right);

		// 搜索栏
		layout_commontitle_search = (FrameLayout) actionbarLayout
				.findViewById(R.id.layout_commontitle_search);
		iv_search = (ImageView) actionbarLayout.findViewById(R.id.iv_search);
		tv_search_keys = (TextView) actionbarLayout
				.findViewById(R.id.tv_search_keys);

		iv_commontitle_right.setVisibility(View.VISIBLE);
		iv_clear = (ImageView) actionbarLayout.findViewById(R.id.iv_clear);

		getActionBar().setCustomView(actionbarLayout);

		// 控件
		pblv_center = (PullBothListView) findViewById(R.id.pblv_center);
		mListView = pblv_center.getListView();
		mListView.setSelector(android.R.color.transparent);
		courseCenterAdapter = new CourseCenterAdapter(this, chooseCourse);
		mListView.setAdapter(courseCenterAdapter);

	}

	private void initData() {

		folderUid = getIntent().getStringExtra("folderUid");
		condition = getIntent().getStringExtra("condition");
		// The course-center title is shown only when there is a folder and no search condition.
		// Any other combination shows the search-results title.
		tv_commontitle_title.setText(TextUtils.isEmpty(condition)
				&& !TextUtils.isEmpty(folderUid) ? "选课中心" : "搜索结果");
		// The service URL and user uid are read once here and used by every request thread this
		// activity starts.
		VUser user = VCache.getCacheUser(this);
		url = user.getServiceUrl();
		uid = user.getUid();

		new GetCourseTask().start();
	}

	private void initListener() {

		pblv_center.setOnPullDownListener(this);
		iv_commontitle_back.setOnClickListener(this);
		iv_commontitle_right.setOnClickListener(this);
		iv_clear.setOnClickListener(this);
		tv_search_keys.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(s)) {
					iv_search.setVisibility(View.VISIBLE);
				} else {
					iv_search.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		tv_search_keys.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the IME GO action starts a search, and returning true consumes it. Other
				// editor actions return false and get default handling.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					condition = tv_search_keys.getText().toString();
					pageIndex = 1;
					new GetCourseTask().start();
					CommonUtil.hideSoftInput(CourseCenterActivity.this);
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_commontitle_back:
			// A hidden title means the search bar is open, so back closes the search instead of
			// leaving the screen. The list is fetched again only when a folderUid exists.
			// Otherwise the last shown results stay.
			if (tv_commontitle_title.getVisibility() == View.GONE) {
				tv_commontitle_title.setVisibility(View.VISIBLE);
				iv_commontitle_right.setVisibility(View.VISIBLE);
				layout_commontitle_search.setVisibility(View.GONE);
				condition = null;
				pageIndex = 1;
				if (!TextUtils.isEmpty(folderUid)) {
					new GetCourseTask().start();
				}
				CommonUtil.hideSoftInput(CourseCenterActivity.this);
			} else {
				onBackPressed();
			}
			break;
		case R.id.iv_clear:
			// Clearing does not fetch anything. The next GO action or back press decides what is
			// loaded.
			tv_search_keys.setText("");
			condition = null;
			break;
		case R.id.iv_commontitle_right:
			layout_commontitle_search.setVisibility(View.VISIBLE);
			iv_commontitle_right.setVisibility(View.GONE);
			tv_commontitle_title.setVisibility(View.GONE);
			tv_search_keys.requestFocus();
			CommonUtil.showSoftInput(CourseCenterActivity.this, tv_search_keys);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		new GetCourseTask().start();
	}

	@Override
	public void onGetMore() {
		// The index is raised before the thread starts so that the thread reads the next page
		// number. If that request fails, message -1 lowers it again.
		pageIndex++;
		new GetCourseTask().start();
	}

	private class GetCourseTask extends Thread {

		@Override
		public void run() {
			// Runs off the UI thread and reads pageIndex, folderUid and condition when it runs,
			// not when it was created. The page size is fixed at 10.
			CourseCenterResponse response = new CourseCenterTask().request(
					url, uid, pageIndex, 10, folderUid, condition);
			Message msg = Message.obtain();
			if (response == null || !response.isOk()) {
				msg.what = -1;
				msg.obj = response == null
						|| TextUtils.isEmpty(response.getErrorMsg()) ? "获取选课列表失败"
						: response.getErrorMsg();
				msg.arg2 = 1;
				sendUiMessage(msg);
				return;
			}

			// totalPage is stored before the empty check, so a response with no rows still updates
			// the paging limit used by setHasNoContent.
			totalPage = response.getTotalPageNum();
			List<CourseCenterBean> list = response.getCourseCenterBeans();
			if (list == null || list.isEmpty()) {
				msg.what = -1;
				String message = response.getMsg();
				msg.obj = TextUtils.isEmpty(message) ? "没有课程数据" : message;
				msg.arg1 = 1;
				sendUiMessage(msg);
				return;
			}

			msg.obj = list;
			msg.what = 0;
			sendUiMessage(msg);
		}

	}

	private class ChooseCourseTask extends Thread {

		private String lessonUid;
		private String isAllowElective;
		private String isAllowApprove;
		private String hasGrade;

		public ChooseCourseTask(String lessonUid, String isAllowElective,
				String isAllowApprove, String hasGrade) {
			this.lessonUid = lessonUid;
			this.isAllowElective = isAllowElective;
			this.isAllowApprove = isAllowApprove;
			this.hasGrade = hasGrade;
		}

		@Override
		public void run() {
			CourseChooseResponse response = new CourseChooseTask().request(url,
					uid, lessonUid, isAllowElective, isAllowApprove, hasGrade);
			Message msg = Message.obtain();
			if (response == null || !response.isOk()) {
				msg.what = -1;
				msg.arg1 = 0;
				// A null response gives an empty string, and the check below then replaces it with
				// the default failure text.
				String errorMsg = response == null ? "" : response
						.getErrorMsg();
				msg.obj = TextUtils.isEmpty(errorMsg) ? "选课失败" : errorMsg;
				sendUiMessage(msg);
				return;
			}
			Bundle bundle = new Bundle();
			// These bundle keys must match the ones read in case 1 of handleUiMessage. That case
			// passes the lesson uid and its new status to updatechooseStatus.
			bundle.putString("lessonUid", response.getLesson_Uid());
			bundle.putString("elective_lessonStatus",
					response.getElective_lessonStatus());
			msg.what = 1;
			msg.setData(bundle);
			sendUiMessage(msg);
		}

	}
}
