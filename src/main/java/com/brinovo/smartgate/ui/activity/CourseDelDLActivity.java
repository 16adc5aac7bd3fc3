/*
 * Shows the lessons cached on the device so the user can select and delete them. Background
 * threads load the list. GetListTask sends the download-record UIDs to the course-list service,
 * and getOffline reads the local DAO when there is no network. Both keep only beans that match a
 * download record and post the result to mHandler on the main thread, which fills the adapter. A
 * Timer runs UpdateCircleTask every 300 ms to poll the first download record and repaint its
 * progress, or to trigger a reload. lessonUids_src and lessonUids_del are written by worker
 * threads and read by the UI.
 */
package com.brinovo.smartgate.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.adapter.CourseAddDeLAdapter;
import com.brinovo.smartgate.dao.CourseDownDaoImpl;
import com.brinovo.smartgate.entity.CourseBean;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.imagedownload.utils.NetWorkUtil;
import com.brinovo.smartgate.network.httptask.CourseListTask;
import com.brinovo.smartgate.network.httptask.CourseLocalServerHttpTask;
import com.brinovo.smartgate.utils.SmartPlayer;
import com.brinovo.smartgate.utils.VCache;
import com.brinovo.smartgate.view.ProgressView;
import com.brinovo.smartgate.view.PullBothListView;
import com.brinovo.smartgate.view.PullBothListView.OnSlideListener;
import com.brinovo.smartgate.widget.SToast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own click, row-click and pull-to-refresh/load-more listener.
 */
@SuppressLint("NewApi")
public class CourseDelDLActivity extends Activity implements OnClickListener,
		OnItemClickListener, OnSlideListener {
	protected static final String TAG = "LearnDoneActivity";
	/**
	 * Spinner shown in initData and dismissed by the first success or failure message.
	 */
	private ProgressDialog mDialog;

	/**
	 * Built with mode 2, and the same 2 is passed to every setData/addData call below.
	 */
	private CourseAddDeLAdapter addDLAdapter;
	/**
	 * Created only in initData when online. UpdateCircleTask cancels and nulls it when polling
	 * ends, and nothing in this class recreates it.
	 */
	private Timer timer;
	/**
	 * Gates both the polling task and the progress repaint. It is false while a reload or deletion
	 * runs, and a list success sets it back to true.
	 */
	private boolean updateCircle;
	/** ListView */
	private ListView mListView;

	/**
	 * UIDs of the lessons currently listed. It is the "all" set for select-all, and
	 * RemoveDownLoadTask compares the selection against it.
	 */
	private LinkedList<String> lessonUids_src;
	/**
	 * UIDs the user selected for deletion. Row clicks toggle it, select-all replaces it, and
	 * first-page loads clear it.
	 */
	private LinkedList<String> lessonUids_del;
	private View ll_bottom;
	private CourseDownDaoImpl daoImpl;
	private String url;
	private String uid;
	/**
	 * Stays -1 until a server response arrives, and the offline path never sets it. After an
	 * offline load, 1 >= -1 marks the list as having no more pages.
	 */
	private int totalPageNum = -1;
	/**
	 * 1-based page of the next request. A failed later page steps it back.
	 */
	private int pageIndex = 0;

	private ImageView iv_back;
	private PullBothListView pblv_download;
	private ImageView iv_commontitle_back;

	private TextView tv_classname;
	private TextView tv_commontitle_title;
	private ImageView iv_commontitle_left;
	private TextView tv_select_confirm;
	private CheckBox cb_select_all;

	private boolean selectType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_download_activity);
		// initView must run first because initData and initListener use its views, and
		// initListener needs the mListView that initData assigns.
		initView();
		intActionbarView();
		initData();
		initListener();
	}

	private void initView() {
		iv_back = (ImageView) this.findViewById(R.id.iv_back);
		tv_classname = (TextView) this.findViewById(R.id.tv_classname);
		// 加载更多的ListView
		pblv_download = (PullBothListView) this.findViewById(R.id.pblv_download);
		// 底部布局
		ll_bottom = this.findViewById(R.id.ll_bottom);
		cb_select_all = (CheckBox) this.findViewById(R.id.cb_select_all);
		tv_select_confirm = (TextView) this.findViewById(R.id.tv_select_confirm);
	}

	private void initData() {
		mDialog = new ProgressDialog(this);
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.setMessage("加载中，请稍候...");
		mDialog.setIndeterminate(false);
		mDialog.setCancelable(true);
		// Shown before the URL/uid check. If either is empty no loader starts, and the dialog
		// stays until the user cancels it.
		mDialog.show();

		lessonUids_src = new LinkedList<String>();
		lessonUids_del = new LinkedList<String>();

		addDLAdapter = new CourseAddDeLAdapter(this, 2);
		mListView = pblv_download.getListView();
		mListView.setAdapter(addDLAdapter);

		tv_classname.setText("删除缓存");
		cb_select_all.setText("全选");
		tv_select_confirm.setText("删除");
		tv_select_confirm.setBackgroundColor(Color.RED);

		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		VUser user = VCache.getCacheUser(CourseDelDLActivity.this);
		url = user.getServiceUrl();
		uid = user.getUid();
		daoImpl = new CourseDownDaoImpl(CourseDelDLActivity.this);
		if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(uid)) {
			updateCircle = false;
			// Page 1 makes mHandler treat the result as a refresh, not an append.
			pageIndex = 1;

			// The offline path starts no timer, so progress is never polled for a screen opened
			// without network.
			if (!NetWorkUtil.isNetworkAvailable(this)) {

				new getOffline().start();
			} else {

				// 启动数据加载
				new GetListTask().start();
				// 启动更新动画任务
				timer = new Timer();
				// Starts at once, but each tick does nothing until a list success sets
				// updateCircle.
				timer.schedule(new UpdateCircleTask(), 0, 300);
			}

		}

	}

	private void initListener() {
		tv_select_confirm.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		pblv_download.setOnPullDownListener(this);
		cb_select_all.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The selection is rebuilt from scratch: checking copies every listed UID,
				// unchecking leaves it empty.
				lessonUids_del.clear();
				if (isChecked) {
					selectType = true;
					cb_select_all.setText("取消全选");
					lessonUids_del.addAll(lessonUids_src);
				} else {
					selectType = false;
					cb_select_all.setText("全选");
				}
				// The adapter gets a copy, so later edits to lessonUids_del do not change what it
				// holds.
				List<String> l = new ArrayList<String>(lessonUids_del);
				addDLAdapter.setSelected(l);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_commontitle_back:
			onBackPressed();
			break;
		case R.id.tv_select_confirm:
			// With an empty selection nothing is deleted, only a toast is shown.
			if (lessonUids_del.size() == 0) {
				Toast.makeText(this, "请选择要删除的缓存课程", Toast.LENGTH_SHORT).show();
			} else {
				// Pauses progress polling while the deletion thread runs. The reload it triggers
				// re-enables polling on success.
				updateCircle = false;
				new RemoveDownLoadTask().start();
			}
			break;
		}
	}

	@Override
	public void onRefresh() {
		// A refresh always restarts at page 1, using the local database when offline.
		pageIndex = 1;
		if (!NetWorkUtil.isNetworkAvailable(this)) {

			new getOffline().start();
		} else {

			new GetListTask().start();
		}

	}

	@Override
	public void onGetMore() {
		// Offline data is not paged, so load-more only works online. The page is advanced before
		// the thread reads it, and the handler steps it back on failure.
		if (NetWorkUtil.isNetworkAvailable(this)) {
			pageIndex++;
			new GetListTask().start();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CourseBean bean = (CourseBean) parent.getItemAtPosition(position);
		String lesson_uid = bean.getLesson_uid();
		if (lessonUids_del.contains(lesson_uid)) {
			lessonUids_del.remove(lesson_uid);
		} else {
			lessonUids_del.add(lesson_uid);
		}

		// The select icon's tag is one less than the ListView position, e.g. a click at position 3
		// looks up tag 2. Only a row on screen has its icon swapped here.
		View tagView = pblv_download.findViewWithTag(position - 1);
		if (tagView != null) {
			ImageView iv_select = (ImageView) tagView;
			int imgSrc = lessonUids_del.contains(lesson_uid) ? R.drawable.school_choose : R.drawable.selected_no;
			iv_select.setImageResource(imgSrc);
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the polling thread from posting to a destroyed activity, and dismisses the dialog
		// so its window is not left attached.
		if (timer != null) {
			timer.cancel();
		}
		if (mDialog != null) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}

		super.onDestroy();
	}

	/**
	 * Replaces the action bar content with the shared title layout. Its back icon is handled by
	 * the iv_commontitle_back case in onClick.
	 */
	private void intActionbarView() {
		this.getActionBar().setDisplayHomeAsUpEnabled(false);
		this.getActionBar().setDisplayShowCustomEnabled(true);
		this.getActionBar().setDisplayShowTitleEnabled(false);
		this.getActionBar().setDisplayShowHomeEnabled(false);
		ViewGroup actionbarTitle = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.common_title_bar, null);
		iv_commontitle_left = (ImageView) actionbarTitle.findViewById(R.id.iv_commontitle_left);
		iv_commontitle_left.setVisibility(View.GONE);
		tv_commontitle_title = (TextView) actionbarTitle.findViewById(R.id.tv_commontitle_center_title);
		tv_commontitle_title.setText("删除缓存");
		tv_commontitle_title.setVisibility(View.VISIBLE);
		iv_commontitle_back = (ImageView) actionbarTitle.findViewById(R.id.iv_commontitle_back);
		iv_commontitle_back.setVisibility(View.VISIBLE);
		iv_commontitle_back.setOnClickListener(this);
		this.getActionBar().setCustomView(actionbarTitle);

	}

	/**
	 * Runs on the Timer thread and looks only at the first download record, treating it as the
	 * active download.
	 */
	private class UpdateCircleTask extends TimerTask {
		/**
		 * UID seen on the previous tick, used to notice when the active download switches to
		 * another lesson.
		 */
		private String lessonTag = null;

		@Override
		public void run() {
			// Skips ticks while the list is being dragged or while polling is paused.
			if (updateCircle && !pblv_download.isMoving()) {
				List<Map<String, Object>> downloadTasksInfo = SmartPlayer.getDownLoadData(CourseDelDLActivity.this);
				// With no download records left there is nothing to track, so polling stops for
				// good.
				if (downloadTasksInfo == null || downloadTasksInfo.size() == 0) {
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
				} else {
					// 得到下载进度
					float downlaodProgress = (Float) downloadTasksInfo.get(0).get("downlaodProgress");
					// A finished download triggers a full reload so its row shows the completed
					// state, then polling stops.
					if (downlaodProgress == 100) {
						updateCircle = false;
						mHandler.sendEmptyMessage(UDATE_CACHE_DATA);
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
					} else {
						String lessonUID = (String) downloadTasksInfo.get(0).get("lessonUID");
						// The first tick only records the UID. A later change, e.g. tag "A" and
						// head now "B", reloads the list and pauses polling until that reload
						// succeeds.
						if (lessonTag != null && !lessonTag.equalsIgnoreCase(lessonUID)) {
							updateCircle = false;
							lessonTag = lessonUID;
							mHandler.sendEmptyMessage(UDATE_CACHE_DATA);
						} else {
							// Otherwise the progress of the same lesson is passed to the main
							// thread, which owns the views.
							Message msg = Message.obtain();
							Bundle data = new Bundle();
							// msg.arg1 下载类型
							data.putString("lessonUID", lessonUID);
							data.putFloat("downlaodProgress", downlaodProgress);
							msg.setData(data);
							msg.arg1 = (Integer) downloadTasksInfo.get(0).get("downloadType");
							msg.what = MSG_DOWNLOAD_DETAILS;
							mHandler.sendMessage(msg);
							lessonTag = lessonUID;
						}

					}

				}

			}

		}

	}

	private static final int MSG_GET_COURSE_LIST_SUCCESS = 1;
	private static final int MSG_GET_COURSE_LIST_FAILED = 2;
	private static final int MSG_DOWNLOAD_DETAILS = 0;
	/**
	 * A request to reload page 1, sent by the polling task and after deletion.
	 */
	private static final int UDATE_CACHE_DATA = -1;
	/**
	 * Created during field initialisation on the main thread, so every message below is handled
	 * there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DOWNLOAD_DETAILS:
				Bundle data = msg.getData();
				String lessonUID = data.getString("lessonUID");
				float downlaodProgress = data.getFloat("downlaodProgress");
				if (updateCircle) {
					// Rows are found by lessonUID plus a suffix, so a lesson scrolled out of view
					// is simply not updated.
					View progressView = pblv_download.findViewWithTag(lessonUID + "downloadprogress");
					if (progressView != null) {
						ProgressView pbView = (ProgressView) progressView;
						pbView.setStatus(1, downlaodProgress, -1);
					}
					View tvView = pblv_download.findViewWithTag(lessonUID + "tv_downloadstatus");
					if (tvView != null) {
						TextView text = (TextView) tvView;
						// Formats to two decimals, e.g. 37.5 becomes "37.50%".
						text.setText(new DecimalFormat("0.00").format(downlaodProgress) + "%");
					}
				}

				break;
			case MSG_GET_COURSE_LIST_SUCCESS:
				if (msg.obj instanceof List) {
					// The copied selection lets the adapter keep previously chosen rows marked.
					List<CourseBean> courseBeans = (ArrayList<CourseBean>) msg.obj;
					List<String> l = new ArrayList<String>(lessonUids_del);
					// Pages after the first are appended, page 1 replaces the data. While the list
					// is moving the data is dropped, but completion is still signalled.
					if (pageIndex > 1) {
						if (!pblv_download.isMoving()) {
							addDLAdapter.addData(courseBeans, 2, l);
						}
						pblv_download.loadMoreComplete();

					} else {
						if (!pblv_download.isMoving()) {
							addDLAdapter.setData(courseBeans, 2, l);
						}
						pblv_download.refreshComplete();
					}

					// For example, page 2 of 3 allows further load-more, while page 3 of 3 stops
					// it.
					boolean hasNoAvailableData = pageIndex >= totalPageNum;
					pblv_download.setHasNoContent(hasNoAvailableData);
					updateCircle = true;
					ll_bottom.setVisibility(View.VISIBLE);
				}
				if (mDialog != null) {
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
				}

				break;

			case MSG_GET_COURSE_LIST_FAILED:
				if (mDialog != null) {
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
				}
				// arg1 == 1 means there are no download records at all, so the list is cleared and
				// the delete bar hidden. Other failures keep the current rows.
				if (msg.arg1 == 1) {
					if (!pblv_download.isMoving()) {
						List<String> l = new ArrayList<String>(lessonUids_del);
						addDLAdapter.setData(null, 2, l);
						ll_bottom.setVisibility(View.GONE);
					}
				}
				// A failed load-more rolls the page back so the next pull retries it, e.g. a
				// failed request for page 3 returns pageIndex to 2.
				if (pageIndex > 1) {
					pblv_download.loadMoreComplete();
					pageIndex--;
				} else {
					pblv_download.refreshComplete();
				}
				boolean hasNoAvailableData = pageIndex >= totalPageNum;
				pblv_download.setHasNoContent(hasNoAvailableData);

				String errorMsg = (String) msg.obj;
				if (!TextUtils.isEmpty(errorMsg)) {
					SToast.makeText(CourseDelDLActivity.this, errorMsg,
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Reloads from page 1, choosing the network or the local database by current
			// connectivity.
			case UDATE_CACHE_DATA:
				updateCircle = false;
				pageIndex = 1;
				if (!NetWorkUtil.isNetworkAvailable(CourseDelDLActivity.this)) {
					new getOffline().start();
				} else {
					new GetListTask().start();
				}
				break;
			}

		}

	};

	/**
	 * Sends the server a comma-joined list of download-record UIDs, e.g. records A and B become
	 * "A,B", and asks for page pageIndex in pages of 10.
	 */
	private class GetListTask extends Thread {
		@Override
		public void run() {
			List<Map<String, Object>> downloadTasks = SmartPlayer.getDownLoadData(CourseDelDLActivity.this);
			Message msg = Message.obtain();
			// Only a null result counts as no cache. An empty list still goes to the server with
			// an empty UID string.
			if (downloadTasks != null) { // 执行网络请求
				StringBuffer sb = new StringBuffer();
				for (Map<String, Object> map : downloadTasks) {
					sb.append(map.get("lessonUID")).append(",");
				}
				if (sb.length() > 0) {
					sb.deleteCharAt(sb.length() - 1);
				}
				CourseListTask task = new CourseListTask();
				CourseListTask.CourseListResponse response = task.request(url, uid, pageIndex,
						10, sb.toString(), "downloadLesson");
				if (response != null && response.isOk()) {
					totalPageNum = response.getTotalPageNum();
					List<CourseBean> list = response.getCourseBeans();
					if (list != null && !list.isEmpty()) {
						ArrayList<CourseBean> src = new ArrayList<CourseBean>();
						// Only the first page resets the known and selected UIDs, so later pages
						// add to them.
						if (pageIndex <= 1) {
							lessonUids_src.clear();
							lessonUids_del.clear();
						}
						// Keeps server beans that match a download record, in download-record
						// order, and copies that record's status and progress onto each bean. Two
						// records with the same UID add the bean twice.
						for (Map<String, Object> map : downloadTasks) {
							for (CourseBean bean : list) {
								String lesson_uid = bean.getLesson_uid();
								boolean contain = map.get("lessonUID").equals(lesson_uid);
								if (contain) {
									lessonUids_src.add(lesson_uid);
									bean.setCache_status((Integer) map.get("downloadType"));
									bean.setCache_progress((Float) map.get("downlaodProgress"));
									src.add(bean);
								}
							}
						}
						msg.obj = src;
						msg.what = MSG_GET_COURSE_LIST_SUCCESS;
						mHandler.sendMessage(msg);
					} else { // 请求成功.但没有数据
						msg.what = MSG_GET_COURSE_LIST_FAILED;
						String warningtips = response.getMsg();
						if (TextUtils.isEmpty(warningtips)) {
							warningtips = "没有课程数据";
						}
						msg.obj = warningtips;
						mHandler.sendMessage(msg);
					}

				} else { // 获取列表失败
					// Used for a null or failed response, falling back to a default text when no
					// reason is given.
					msg.what = MSG_GET_COURSE_LIST_FAILED;
					String errorreason = "";
					if (response != null) {
						errorreason = response.getErrorMsg();
					}
					if (TextUtils.isEmpty(errorreason)) {
						errorreason = "获取课程列表失败";
					}
					msg.obj = errorreason;
					mHandler.sendMessage(msg);
				}
			} else { // 没有缓存课程
				msg.what = MSG_GET_COURSE_LIST_FAILED;
				msg.arg1 = 1;
				msg.obj = "没有缓存课程";
				mHandler.sendMessage(msg);
			}

		}
	}

	/**
	 * Deletes the selected lessons from the DAO, the offline cache and the download service, then
	 * asks the handler to reload.
	 */
	private class RemoveDownLoadTask extends Thread {
		@Override
		public void run() {
			// When the selection covers every listed lesson, one bulk delete for the user is done
			// instead of one per lesson. containsAll is also true when lessonUids_src is empty.
			if (lessonUids_del.containsAll(lessonUids_src)) {
				daoImpl.deleteByCondition(uid);
				VCache.deleteOfflineDown(CourseDelDLActivity.this, lessonUids_del);
				CourseLocalServerHttpTask.moveDownLoad(CourseDelDLActivity.this);
			} else {
				for (String lesson_uid : lessonUids_del) {
					daoImpl.deleteByCondition(uid, lesson_uid);
					VCache.deleteOfflineDown(CourseDelDLActivity.this, lesson_uid);
					CourseLocalServerHttpTask.moveDownLoad(
							CourseDelDLActivity.this, lesson_uid);
				}
			}
			// Runs after either branch, before the reload request.
			CourseLocalServerHttpTask.preDownLoad(CourseDelDLActivity.this, 3);
			mHandler.sendEmptyMessage(UDATE_CACHE_DATA);
		}
	}

	/**
	 * Offline loader: matches local database rows against download records in the same way as
	 * GetListTask. Offline is always page 1, so it always clears the known and selected UIDs.
	 */
	private class getOffline extends Thread {
		@Override
		public void run() {

			List<Map<String, Object>> downloadTasks = SmartPlayer.getDownLoadData(CourseDelDLActivity.this);

			if (downloadTasks != null) { // 执行本地请求
				List<CourseBean> beanlist = daoImpl.findByCondition(uid);
				ArrayList<CourseBean> src = new ArrayList<CourseBean>();
				lessonUids_src.clear();
				lessonUids_del.clear();
				for (Map<String, Object> map : downloadTasks) {
					for (CourseBean bean : beanlist) {
						String lesson_uid = bean.getLesson_uid();
						boolean contain = map.get("lessonUID").equals(lesson_uid);
						if (contain) {
							lessonUids_src.add(lesson_uid);
							bean.setCache_status((Integer) map.get("downloadType"));
							bean.setCache_progress((Float) map.get("downlaodProgress"));
							src.add(bean);
						}
					}
				}
				// Reported as success even when nothing matched, which leaves an empty list with
				// the delete bar visible.
				Message msg = Message.obtain();
				msg.what = MSG_GET_COURSE_LIST_SUCCESS;
				msg.obj = src;
				mHandler.sendMessage(msg);

			} else { // 没有缓存课程
				Message msg = Message.obtain();
				msg.what = MSG_GET_COURSE_LIST_FAILED;
				msg.arg1 = 1;
				msg.obj = "没有缓存课程";
				mHandler.sendMessage(msg);

			}

		}
	}

}
