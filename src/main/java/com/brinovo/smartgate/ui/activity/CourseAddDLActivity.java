/*
 * Shows a paged list of courses not yet downloaded, lets the user tick lessons, and queues the
 * ticked ones for offline download. Background threads (GetListTask for listing, DownLoadTask for
 * queuing) do the network work and report to the UI thread through mHandler with message codes 0,
 * 1 and 2. The handler merges pages, updates the pull list and adapter, and keeps the selection
 * lists in step. pageIndex, condition and the uid lists are shared between the threads and the
 * handler, and each reload starts from pageIndex being set first.
 */
package com.brinovo.smartgate.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.adapter.CourseAddDeLAdapter;
import com.brinovo.smartgate.dao.CourseDownDaoImpl;
import com.brinovo.smartgate.entity.CourseBean;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.network.httptask.CourseListTask;
import com.brinovo.smartgate.network.httptask.CourseLocalServerHttpTask;
import com.brinovo.smartgate.network.httptask.CoursePlayerArgsTask;
import com.brinovo.smartgate.utils.CommonUtil;
import com.brinovo.smartgate.utils.SmartPlayer;
import com.brinovo.smartgate.utils.VCache;
import com.brinovo.smartgate.view.PullBothListView;
import com.brinovo.smartgate.widget.SToast;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class CourseAddDLActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PullBothListView.OnSlideListener {
	protected static final String TAG = "LearnAddDLActivity";
	private PullBothListView pblv_download;

	private View ll_bottom;
	private CheckBox cb_select_all;
	private TextView tv_select_confirm;

	private ListView mListView;
	private CourseAddDeLAdapter addDLAdapter;

	/**
	 * Uids the user has ticked; DownLoadTask works through a copy of this list, and select-all
	 * rebuilds it from lessonUids_src.
	 */
	private ArrayList<String> lessonUids_add;
	/**
	 * Uids of every row loaded so far across pages, cleared on a first-page load; it is the source
	 * for select-all.
	 */
	private LinkedList<String> lessonUids_src;
	/**
	 * Beans that DownLoadTask searches to find a lesson's bean and train uid: the loaded pages
	 * plus any earlier selected beans kept across a refresh.
	 */
	private List<CourseBean> addCourseList;

	private CourseDownDaoImpl daoImpl;

	private boolean selectType;
	private String url;
	private String uid;
	private int pageIndex;
	/**
	 * Stays -1 until the first successful list response sets it.
	 */
	private int totalPageNum = -1;
	/**
	 * Search keyword sent with each list request; null means no filter.
	 */
	private String condition;
	private ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_download_activity);
		// Order matters: initData needs the list view from initView, and initListener uses
		// tv_search_keys from intActionbarView and mListView from initData.
		initView();
		intActionbarView();
		initData();
		initListener();
	}

	/**
	 * Code 0 carries a page of beans, 1 follows a completed download and reloads, and 2 carries a
	 * warning text, with arg1 = 1 meaning an empty list and arg2 = 1 meaning a failed list
	 * request.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (msg.obj instanceof List) {
					List<CourseBean> pageBeans = (List<CourseBean>) msg.obj;
					List<CourseBean> allBeans = new ArrayList<CourseBean>(pageBeans);
					if (addCourseList != null) {
						for (CourseBean old : addCourseList) {
							// On a later page every old bean is kept; on page 1 only old beans
							// still selected survive, so a refresh after ticking lesson X still
							// lets DownLoadTask find X's bean.
							if (pageIndex > 1 || lessonUids_add.contains(old.getLesson_uid())) {
								allBeans.add(old);
							}
						}
					}
					addCourseList = allBeans;
					List<String> selectedItems = new ArrayList<String>(
							lessonUids_add);
					if (pageIndex > 1) {
						addDLAdapter.addData(pageBeans, 1, selectedItems);
						pblv_download.loadMoreComplete();
					} else {
						addDLAdapter.setData(pageBeans, 1, selectedItems);
						pblv_download.refreshComplete();
					}
					// With totalPageNum 3, loading page 3 disables further "get more".
					pblv_download.setHasNoContent(pageIndex >= totalPageNum);
					// lessonUids_src is rebuilt on page 1 and extended on later pages, so
					// select-all covers every row currently shown.
					if (pageIndex <= 1) {
						lessonUids_src.clear();
					}
					for (CourseBean b : pageBeans) {
						lessonUids_src.add(b.getLesson_uid());
					}
					ll_bottom.setVisibility(View.VISIBLE);
				}
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				break;
			case 1:
				// The finished lessons are now in the downloaded set, so page 1 is reloaded with
				// them excluded and the selection is cleared.
				pageIndex = 1;
				lessonUids_add.clear();
				new GetListTask().start();
				break;
			case 2:
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				String warning = (String) msg.obj;
				if (!TextUtils.isEmpty(warning)) {
					SToast.makeText(CourseAddDLActivity.this, warning,Toast.LENGTH_SHORT).show();
				}
				if (pageIndex > 1) {
					pblv_download.loadMoreComplete();
					// Only a failed request sets arg2, so onGetMore's increment is undone and the
					// next pull asks for the same page again.
					if (msg.arg2 == 1) {
						pageIndex--;
					}
				} else {
					pblv_download.setHasNoContent(true);
				}
				// An empty result clears the adapter and source uids and hides the select/add bar.
				if (msg.arg1 == 1) {
					List<String> selectedItems = new ArrayList<String>(
							lessonUids_add);
					addDLAdapter.setData(null, 1, selectedItems);
					lessonUids_src.clear();
					ll_bottom.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}

	};

	private void initView() {
		pblv_download = (PullBothListView) findViewById(R.id.pblv_download);
		ll_bottom = findViewById(R.id.ll_bottom);
		cb_select_all = (CheckBox) findViewById(R.id.cb_select_all);
		tv_select_confirm = (TextView) findViewById(R.id.tv_select_confirm);
	}

	private void initData() {
		dialogShow();
		daoImpl = new CourseDownDaoImpl(this);
		lessonUids_src = new LinkedList<String>();
		lessonUids_add = new ArrayList<String>();
		addDLAdapter = new CourseAddDeLAdapter(this, 1);
		mListView = pblv_download.getListView();
		mListView.setAdapter(addDLAdapter);
		cb_select_all.setText("全选");
		tv_select_confirm.setText("添加");
		VUser user = VCache.getCacheUser(this);
		url = user.getServiceUrl();
		uid = user.getUid();
		pageIndex = 1;
		new GetListTask().start();
	}

	private void initListener() {
		tv_select_confirm.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		pblv_download.setOnPullDownListener(this);
		tv_search_keys.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// The search icon shows only while the field is empty.
				if (!TextUtils.isEmpty(arg0)) {
					iv_search.setVisibility(View.GONE);
				} else {
					iv_search.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		tv_search_keys.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The GO key applies the typed text as the filter and reloads from page 1.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					condition = tv_search_keys.getText().toString();
					pageIndex = 1;
					new GetListTask().start();
					CommonUtil.hideSoftInput(CourseAddDLActivity.this);
					return true;
				}
				return false;
			}
		});
		cb_select_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Unticking clears the whole selection; ticking selects exactly the uids loaded so
				// far, not later pages.
				lessonUids_add.clear();
				if (isChecked) {
					selectType = true;
					cb_select_all.setText("取消全选");
					lessonUids_add.addAll(lessonUids_src);
				} else {
					selectType = false;
					cb_select_all.setText("全选");
				}
				List<String> selectedItems = new ArrayList<String>(
						lessonUids_add);
				addDLAdapter.setSelected(selectedItems);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_commontitle_back:
			// A hidden title means search mode is open: back closes it, drops the filter and
			// reloads instead of leaving the activity.
			if (tv_commontitle_title.getVisibility() == View.GONE) {
				layout_commontitle_search.setVisibility(View.GONE);
				tv_commontitle_title.setVisibility(View.VISIBLE);
				iv_commontitle_right.setVisibility(View.VISIBLE);
				condition = null;
				pageIndex = 1;
				new GetListTask().start();
				CommonUtil.hideSoftInput(this);
			} else {
				finish();
			}
			break;
		case R.id.iv_clear:
			tv_search_keys.setText("");
			break;
		case R.id.iv_commontitle_right:
			layout_commontitle_search.setVisibility(View.VISIBLE);
			tv_commontitle_title.setVisibility(View.GONE);
			iv_commontitle_right.setVisibility(View.GONE);
			tv_search_keys.requestFocus();
			CommonUtil.showSoftInput(this, tv_search_keys);
			break;
		case R.id.tv_select_confirm:
			// Nothing selected: only a toast, no dialog or download thread.
			if (lessonUids_add == null || lessonUids_add.size() == 0) {
				Toast.makeText(CourseAddDLActivity.this, "请选择要缓存的课程",Toast.LENGTH_SHORT).show();
				return;
			}
			dialogShow();
			new Thread(new DownLoadTask()).start();
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		new GetListTask().start();
	}

	@Override
	public void onGetMore() {
		pageIndex++;
		new GetListTask().start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object obj = parent.getItemAtPosition(position);
		if (obj == null || !(obj instanceof CourseBean)) {
			return;
		}
		CourseBean bean = (CourseBean) obj;
		String lessonUid = bean.getLesson_uid();
		if (TextUtils.isEmpty(lessonUid)) {
			return;
		}
		int resId;
		// Toggles the lesson in the selection and picks the matching check image.
		if (lessonUids_add.contains(lessonUid)) {
			lessonUids_add.remove(lessonUid);
			resId = R.drawable.selected_no;
		} else {
			lessonUids_add.add(lessonUid);
			resId = R.drawable.school_choose;
		}
		// The row image is looked up by the tag position - 1; if that view is not found nothing is
		// redrawn, though the selection has already changed.
		View image = pblv_download.findViewWithTag(position - 1);
		if (image != null) {
			((ImageView) image).setImageResource(resId);
		}
	}

	private class DownLoadTask implements Runnable {
		@Override
		public void run() {
			// Iterates a copy so the UI thread can change lessonUids_add while this loop runs.
			for (String lessonUid : new ArrayList<String>(lessonUids_add)) {
				String train_uid = "";
				if (addCourseList != null) {
					for (CourseBean bean : addCourseList) {
						String lessonUid_tmp = bean.getLesson_uid();
						// Uids are compared ignoring case; a uid with no matching bean keeps an
						// empty train uid and is not stored in the dao, but its player args are
						// still requested.
						if (lessonUid.equalsIgnoreCase(lessonUid_tmp)) {
							train_uid = bean.getTrain_uid();
							daoImpl.inSert(bean, uid);
							break;
						}
					}
				}
				CoursePlayerArgsTask task = new CoursePlayerArgsTask();
				CoursePlayerArgsTask.CoursePlayerArgsResponse response = task.request(url, uid,
						lessonUid, train_uid);
				Message msg = Message.obtain();
				// A successful response with empty smartArgs stores and queues nothing for that
				// lesson and moves on.
				if (response != null && response.isOk()) {
					String smartArgs = response.getSmartArgs();
					if (!TextUtils.isEmpty(smartArgs)) {
						VCache.setOfflineDown(CourseAddDLActivity.this,
								smartArgs, lessonUid);
						CourseLocalServerHttpTask.preDownLoad(
								CourseAddDLActivity.this, 1, smartArgs);
					}
				} else {
					// The first failure stops the loop: later lessons are skipped, the final
					// preDownLoad and the reload do not run, and the handler only dismisses the
					// dialog and shows the error.
					msg.what = 2;
					msg.arg1 = 0;
					String errMsg = "获取播放参数失败";
					if (response != null && !TextUtils.isEmpty(response.getErrorMsg())) {
						errMsg = response.getErrorMsg();
					}
					msg.obj = errMsg;
					mHandler.sendMessage(msg);
					return;
				}
			}
			// Runs once after every lesson was handled; then code 1 clears the selection and
			// reloads.
			CourseLocalServerHttpTask.preDownLoad(CourseAddDLActivity.this, 3);
			mHandler.sendEmptyMessage(1);
		}
	}

	private ImageView iv_commontitle_left;
	private TextView tv_commontitle_title;
	private ImageView iv_commontitle_back;
	private View iv_commontitle_right;
	private FrameLayout layout_commontitle_search;
	private ImageView iv_search;
	private AutoCompleteTextView tv_search_keys;
	private ImageView iv_clear;

	private void intActionbarView() {
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		ViewGroup v = (ViewGroup) LayoutInflater.from(this).inflate(
				R.layout.common_title_bar, null);
		iv_commontitle_left = (ImageView) v
				.findViewById(R.id.iv_commontitle_left);
		iv_commontitle_left.setVisibility(View.GONE);
		tv_commontitle_title = (TextView) v
				.findViewById(R.id.tv_commontitle_center_title);
		tv_commontitle_title.setText("添加缓存");
		tv_commontitle_title.setVisibility(View.VISIBLE);
		iv_commontitle_back = (ImageView) v
				.findViewById(R.id.iv_commontitle_back);
		iv_commontitle_right = (ImageView) v.findViewById(R.id.iv_commontitle_right);
		layout_commontitle_search = (FrameLayout) v
				.findViewById(R.id.layout_commontitle_search);
		iv_search = (ImageView) v.findViewById(R.id.iv_search);
		tv_search_keys = (AutoCompleteTextView) v
				.findViewById(R.id.tv_search_keys);
		iv_clear = (ImageView) v.findViewById(R.id.iv_clear);
		iv_clear.setOnClickListener(this);
		iv_commontitle_back.setVisibility(View.VISIBLE);
		iv_commontitle_back.setOnClickListener(this);
		iv_commontitle_right.setVisibility(View.VISIBLE);
		iv_commontitle_right.setOnClickListener(this);
		getActionBar().setCustomView(v);
	}

	/**
	 * Fetches one page of lessons for the current pageIndex and condition, excluding lessons
	 * already downloaded on the device.
	 */
	private class GetListTask extends Thread {
		@Override
		public void run() {
			List<Map<String, Object>> downdDatas = SmartPlayer
					.getDownLoadData(CourseAddDLActivity.this);
			// comma-separated uids of lessons already downloaded, excluded from the list
			StringBuffer stringBuffer = new StringBuffer();
			if (downdDatas != null) {
				for (Map<String, Object> map : downdDatas) {
					stringBuffer.append(map.get("lessonUID")).append(",");
				}
				// Removes the trailing comma: for downloaded lessons "a" and "b" the buffer goes
				// from "a,b," to "a,b".
				if (stringBuffer.length() > 1) {
					stringBuffer.deleteCharAt(stringBuffer.length() - 1);
				}
			}
			CourseListTask courseListTask = new CourseListTask();
			// Requests 10 lessons per page in "unDownloadLesson" mode, passing the joined uid
			// string.
			CourseListTask.CourseListResponse response = courseListTask.request(
					url,
					uid,
					pageIndex,
					10,
					stringBuffer.toString(),
					"unDownloadLesson",
					condition);
			Message msg = Message.obtain();
			if (response != null && response.isOk()) {
				totalPageNum = response.getTotalPageNum();
				List<CourseBean> courseBeans = response.getCourseBeans();
				// A successful response with no beans is sent as code 2 with arg1 = 1, so the
				// handler empties the list rather than treating it as a failure.
				if (courseBeans == null || courseBeans.isEmpty()) {
					msg.what = 2;
					msg.arg1 = 1;
					String errMsg = response.getMsg();
					if (TextUtils.isEmpty(errMsg)) {
						errMsg = "没有课程数据";
					}
					msg.obj = errMsg;
					mHandler.sendMessage(msg);
					return;
				}
				msg.obj = courseBeans;
				msg.what = 0;
				mHandler.sendMessage(msg);
			} else {
				// arg2 = 1 tells the handler to roll pageIndex back after a failed "get more".
				msg.what = 2;
				msg.arg1 = 0;
				msg.arg2 = 1;
				String errMsg = "获取课程列表失败";
				if (response != null && !TextUtils.isEmpty(response.getErrorMsg())) {
					errMsg = response.getErrorMsg();
				}
				msg.obj = errMsg;
				mHandler.sendMessage(msg);
			}
		}
	}

	@Override
	protected void onStop() {
		// Dismisses the spinner while the activity is hidden; background threads keep running.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		CommonUtil.hideSoftInput(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		tv_search_keys.setText("");
		super.onDestroy();
	}

	private void dialogShow() {
		// The dialog is built once and reused; it is cancelable, so back hides it without stopping
		// the running thread.
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.setMessage("加载中，请稍候...");
			mDialog.setIndeterminate(false);
			mDialog.setCancelable(true);
		}
		mDialog.show();
	}
}
