/*
 * Lists the courses the user has cached for offline use and keeps the progress of the active
 * download up to date. On start or pull-to-refresh, a worker thread reads the local download
 * entries from SmartPlayer. Online, it fetches course details from the server page by page;
 * offline, it loads them from CourseDownDaoImpl. In both cases it keeps only courses that match a
 * local entry. Results reach the UI thread as Handler messages, which fill the adapter or show an
 * error. Online, a Timer polls the first download entry every 300 ms while updateCircle is true,
 * and either repaints that row's progress or triggers a full reload.
 */
package com.brinovo.smartgate.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.adapter.CourseDownloadAdapter;
import com.brinovo.smartgate.dao.CourseDownDaoImpl;
import com.brinovo.smartgate.entity.CourseBean;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.imagedownload.utils.NetWorkUtil;
import com.brinovo.smartgate.network.httptask.CourseListTask;
import com.brinovo.smartgate.utils.SmartPlayer;
import com.brinovo.smartgate.utils.VCache;
import com.brinovo.smartgate.view.ProgressView;
import com.brinovo.smartgate.view.PullBothListView;
import com.brinovo.smartgate.widget.SToast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 离线缓存课程列表
 * */
@SuppressLint("NewApi")
public class CourseDownloadActivity extends Activity implements
		View.OnClickListener, PullBothListView.OnSlideListener {

	private ImageView iv_back, iv_edit, iv_search;

	private TextView tv_classname;

	// commontitle
	private ImageView iv_commontitle_left, iv_commontitle_back;
	private ImageView iv_commontitle_down_add, iv_commontitle_delect;
	private TextView tv_commontitle_title;

	// 列表
	private PullBothListView pblv_download;
	private ListView mListView;
	private CourseDownloadAdapter learnDownloadAdapter;

	// 删除
	private TextView tv_select_confirm;

	private ProgressDialog mDialog;

	/**
	 * Total page count from the last server reply. It stays -1 until a reply arrives, so pageIndex
	 * >= totalPageNum holds and the list is told it has no more content.
	 */
	private int totalPageNum = -1;
	/**
	 * The 1-based page to request. onGetMore increments it before the request, and a failed
	 * load-more message decrements it back.
	 */
	private int pageIndex = 1;

	// 学习类型
	protected int learn_type = 1;

	/**
	 * Only the offline loader reads it, to get the stored course rows for uid.
	 */
	private CourseDownDaoImpl daoImpl;

	protected static final String TAG = "LearnDownloadActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_download_activity);
		// initView must run first because initData and initlistener use the views it finds.
		// initData also sets url, uid and daoImpl, which the threads started in onStart read.
		initView();
		initData();
		intActionbarView();
		initlistener();
	}

	/**
	 * 初始化布局
	 * */
	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_classname = (TextView) findViewById(R.id.tv_classname);
		iv_edit = (ImageView) findViewById(R.id.iv_edit);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		pblv_download = (PullBothListView) findViewById(R.id.pblv_download);
		tv_select_confirm = (TextView) findViewById(R.id.tv_select_confirm);
	}

	private void initData() {

		dialogShow();

		// The adapter receives mHandler, the same handler the loader threads and the timer task
		// post to.
		learnDownloadAdapter = new CourseDownloadAdapter(
				CourseDownloadActivity.this, mHandler);
		mListView = pblv_download.getListView();
		mListView.setAdapter(learnDownloadAdapter);

		tv_classname.setText("离线缓存");
		iv_edit.setImageResource(R.drawable.download_add_selector);

		iv_search.setImageResource(R.drawable.delete_selector);
		iv_edit.setVisibility(View.VISIBLE);
		iv_search.setVisibility(View.VISIBLE);

		// The service URL and uid are read once here and used by every later list request.
		VUser user = VCache.getCacheUser(CourseDownloadActivity.this);
		url = user.getServiceUrl();
		uid = user.getUid();
		
		daoImpl = new CourseDownDaoImpl(this);
	}

	private String uid;
	private String url;

	private void initlistener() {
		iv_back.setOnClickListener(this);
		iv_edit.setOnClickListener(this);
		iv_search.setOnClickListener(this);

		tv_select_confirm.setOnClickListener(this);

		pblv_download.setOnPullDownListener(CourseDownloadActivity.this);
	}

	/**
	 * Gates the timer's polling and the per-row repaints. It is set true only when a loaded page
	 * has rows. It is cleared on refresh, navigation, stop, a finished or paused download, and
	 * before a reload.
	 */
	private boolean updateCircle;

	@Override
	protected void onStart() {
		updateCircle = false;
		pageIndex = 1;
		// Offline, the list comes from the local database and no polling timer starts. Online, a
		// new Timer is created on each start because onStop cancels and discards the previous one.
		if(!NetWorkUtil.isNetworkAvailable(this)){
			new getOffline().start();
		}else{
			new GetListTask().start();
			
			timer = new Timer();
			// The first tick is immediate, then one every 300 ms; ticks do nothing until a loaded
			// page sets updateCircle.
			timer.schedule(new UpdateCircleTask(), 0, 300);
			
		}
		
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.iv_commontitle_back:
			updateCircle = false;
			finish();
			break;

		// 添加
		case R.id.iv_commontitle_down_add:
			// Add and delete both stop polling before leaving. When this activity becomes visible
			// again, onStart reloads page 1.
			updateCircle = false;
			startActivityForResult(new Intent(CourseDownloadActivity.this,
					CourseAddDLActivity.class), 1);
			break;

		// 删除
		case R.id.iv_commontitle_delect:
			// The delete screen only opens when the list shows rows.
			if (mListView.getCount() > 0) {
				updateCircle = false;
				startActivityForResult(new Intent(CourseDownloadActivity.this,
						CourseDelDLActivity.class), 1);
			} else {
				Toast.makeText(CourseDownloadActivity.this, "没有缓存内容", Toast.LENGTH_SHORT).show();
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// A refresh always restarts at page 1 and stops polling until the new page arrives.
		updateCircle = false;
		pageIndex = 1;
		if(!NetWorkUtil.isNetworkAvailable(this)){
			new getOffline().start();
		}else{
			new GetListTask().start();
		}
	}

	@Override
	public void onGetMore() {
		// More pages load only online; the offline path already delivers the whole list at once.
		if (NetWorkUtil.isNetworkAvailable(CourseDownloadActivity.this)) {
			updateCircle = false;
			pageIndex++;
			new GetListTask().start();
		}
	}

	@Override
	protected void onStop() {
		// Cancelling and nulling the timer here pairs with onStart creating a fresh one.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		updateCircle = false;
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		super.onStop();
	}

	private void intActionbarView() {

		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		// Inflated with no parent and installed as the action bar's custom view at the end; its
		// back, add and delete icons go to onClick.
		ViewGroup v = (ViewGroup) LayoutInflater.from(this).inflate(
				R.layout.common_title_bar, null);

		iv_commontitle_left = (ImageView) v
				.findViewById(R.id.iv_commontitle_left);
		iv_commontitle_left.setVisibility(View.GONE);

		tv_commontitle_title = (TextView) v
				.findViewById(R.id.tv_commontitle_center_title);
		tv_commontitle_title.setText("离线缓存");
		tv_commontitle_title.setVisibility(View.VISIBLE);

		// 返回
		iv_commontitle_back = (ImageView) v
				.findViewById(R.id.iv_commontitle_back);
		// 添加
		iv_commontitle_down_add = (ImageView) v
				.findViewById(R.id.iv_commontitle_down_add);
		// 删除
		iv_commontitle_delect = (ImageView) v
				.findViewById(R.id.iv_commontitle_delect);

		// 返回,添加,删除
		iv_commontitle_back.setVisibility(View.VISIBLE);
		iv_commontitle_down_add.setVisibility(View.VISIBLE);
		iv_commontitle_delect.setVisibility(View.VISIBLE);
		// 返回,添加,删除
		iv_commontitle_back.setOnClickListener(this);
		iv_commontitle_down_add.setOnClickListener(this);
		iv_commontitle_delect.setOnClickListener(this);

		getActionBar().setCustomView(v);
	}

	private void dialogShow() {
		// The dialog is built once and reused. It is cancelable, so the back key can dismiss it
		// before a message 2 or -1 does.
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.setMessage("加载中，请稍候...");
			mDialog.setIndeterminate(false);
			mDialog.setCancelable(true);
		}
		mDialog.show();
	}

	private class GetListTask extends Thread {

		public void run() {

			List<Map<String, Object>> downLoadData = SmartPlayer
					.getDownLoadData(CourseDownloadActivity.this);
			// A null download list means nothing is cached. This is posted as message 2 with arg1
			// 1, so the handler empties the list.
			if (downLoadData != null) {
				// Joins each local lessonUID with commas for the server filter. For example,
				// entries a1 and b2 give "a1,b2,", and the trailing comma is then removed to give
				// "a1,b2".
				StringBuffer sb = new StringBuffer();
				for (Map<String, Object> map : downLoadData) {
					sb.append(map.get("lessonUID")).append(",");
				}
				if (sb.length() > 1) {
					sb.deleteCharAt(sb.length() - 1);
				}
				// 请求课程列表
				CourseListTask.CourseListResponse response = new CourseListTask().request(url, uid, pageIndex, 10, sb.toString(), "downloadLesson");

				Message msg = Message.obtain();
				if (response != null && response.isOk()) {
					totalPageNum = response.getTotalPageNum();
					List<CourseBean> beans = response.getCourseBeans();
					if (beans != null && !beans.isEmpty()) {
						ArrayList<CourseBean> courseBeans = new ArrayList<CourseBean>();
						// The outer loop runs over local entries, so the result follows local
						// download order. Each matching server course takes that entry's
						// downloadType as its cache status and its progress; unmatched server
						// courses are dropped.
						for (Map<String, Object> map : downLoadData) {
							for (CourseBean courseBean : beans) {
								String lesson_uid = courseBean.getLesson_uid();
								if (map.get("lessonUID").equals(lesson_uid)) {
									courseBean.setCache_status((Integer) map
											.get("downloadType"));
									float downlaodProgress = (Float) map
											.get("downlaodProgress");
									courseBean.setCache_progress(downlaodProgress);
									courseBeans.add(courseBean);
								}
							}
						}
						// Carries the matched list, which is empty if no server course matched a
						// local entry.
						msg.what = -1;
						msg.obj = courseBeans;
						mHandler.sendMessage(msg);
					} else {
						// arg1 = 1 tells the handler to empty the list. The server's message is
						// shown if present, otherwise a default text.
						msg.what = 2;
						msg.arg1 = 1;
						String message = response.getMsg();
						if (TextUtils.isEmpty(message)) {
							message = "没有缓存课程";
						}
						msg.obj = message;
						mHandler.sendMessage(msg);
					}
				} else {
					// On request failure arg1 is left unset, so the current list is kept and only
					// the error text is shown.
					msg.what = 2;
					msg.obj = response == null ? "获取课程列表失败"
							: TextUtils.isEmpty(response.getErrorMsg()) ? "获取课程列表失败"
									: response.getErrorMsg();
					mHandler.sendMessage(msg);
				}
			} else {
				Message msg = Message.obtain();
				msg.what = 2;
				msg.arg1 = 1;
				msg.obj = "没有缓存课程";
				mHandler.sendMessage(msg);
			}
		}
	}

	private Timer timer = null;

	/**
	 * Runs on the Timer thread and looks only at the first local download entry, treating it as
	 * the download in progress.
	 */
	private class UpdateCircleTask extends TimerTask {

		/**
		 * The lessonUID seen on the previous tick. It is null until then, so the first tick always
		 * posts progress.
		 */
		private String lessonTag = null;

		@Override
		public void run() {
			// Skips ticks while the list is being dragged, so rows are not repainted or reloaded
			// mid-gesture.
			if (updateCircle && !pblv_download.isMoving()) {
				List<Map<String, Object>> downLoadData = SmartPlayer
						.getDownLoadData(CourseDownloadActivity.this);
				// With no entries left, polling stops until the next onStart creates a new timer.
				if (downLoadData == null) {
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
				} else {
					float downlaodProgress = (Float) downLoadData.get(0).get(
							"downlaodProgress");
					// At 100 the download is finished, so polling stops for good and message 1
					// reloads the list to show the final state.
					if (downlaodProgress == 100) {
						updateCircle = false;
						mHandler.sendEmptyMessage(1);
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
					} else {
						String lessonUID = (String) downLoadData.get(0).get("lessonUID");
						// If the first lessonUID differs from the last tick's, another lesson is
						// now first, so the list is reloaded instead of repainting a row.
						if (lessonTag != null && !lessonTag.equalsIgnoreCase(lessonUID)) {
							updateCircle = false;
							lessonTag = lessonUID;
							mHandler.sendEmptyMessage(1);
						} else {
							// Otherwise, message 0 carries the lessonUID and progress in a Bundle
							// and the downloadType in arg1.
							Message message = Message.obtain();
							Bundle data = new Bundle();
							data.putString("lessonUID", lessonUID);
							data.putFloat("downlaodProgress", downlaodProgress);
							message.setData(data);
							message.arg1 = (Integer) downLoadData.get(0).get("downloadType");
							message.what = 0;
							mHandler.sendMessage(message);
							lessonTag = lessonUID;
						}
					}
				}
			}
		}
	}

	/**
	 * Runs on the main thread. -1 applies a loaded page, 0 repaints one row's progress, 1 restarts
	 * GetListTask with the current pageIndex, and 2 reports an empty or failed load.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case -1:
				@SuppressWarnings("unchecked")
				ArrayList<CourseBean> courseBeans = (ArrayList<CourseBean>) msg.obj;
				// A pageIndex above 1 means this was a load-more, so rows are appended; otherwise
				// they replace the list. While the list is moving, the batch is not applied.
				if (pageIndex > 1) {
					pblv_download.loadMoreComplete();
					if (!pblv_download.isMoving()){
						learnDownloadAdapter.addData(courseBeans);
					}
					
				} else {
					pblv_download.refreshComplete();
					if(!pblv_download.isMoving()){
						learnDownloadAdapter.setData(courseBeans);
					}
					
				}
				// For example, pageIndex 2 with totalPageNum 2 passes true here.
				pblv_download.setHasNoContent(pageIndex >= totalPageNum);
				// Polling resumes only when there are rows to update.
				if (courseBeans != null && courseBeans.size() > 0) {
					updateCircle = true;
				}
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				break;
			case 0:
				int downloadType = msg.arg1;
				Bundle bundle = msg.getData();
				String lessonUID = bundle.getString("lessonUID");
				float downlaodProgress = bundle.getFloat("downlaodProgress");
				// Rows are found by tags built from lessonUID plus a suffix. A row that is not on
				// screen has no view, so nothing is updated for it.
				if (updateCircle) {
					View viewWithTag = pblv_download.findViewWithTag(lessonUID
							+ "downloadprogress");
					if (viewWithTag != null) {
						((ProgressView) viewWithTag).setStatus(1,
								downlaodProgress, -1);
					}
					TextView viewWithTag2 = (TextView) pblv_download
							.findViewWithTag(lessonUID + "tv_downloadstatus");
					if (viewWithTag2 != null) {
						// downloadType 1 shows progress to two decimals, so 37.5 becomes "37.50%".
						// Any other type shows the paused text and stops polling.
						if (downloadType == 1) {
							viewWithTag2.setText(new DecimalFormat("0.00")
									.format(downlaodProgress) + "%");
						} else {
							updateCircle = false;
							viewWithTag2.setText("暂停缓存");
						}
					}
				}
				break;
			case 1:
				// Polling stays off until the reloaded page arrives as message -1.
				updateCircle = false;
				new GetListTask().start();
				break;
			case 2:
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				// Only arg1 1, meaning nothing cached, clears the adapter; a plain request failure
				// keeps the rows.
				if(msg.arg1 == 1&&!pblv_download.isMoving()){
					learnDownloadAdapter.setData(null);
				}
				// A failed load-more rolls pageIndex back, so the next pull asks for the same page
				// again.
				if (pageIndex > 1) {
					pblv_download.loadMoreComplete();
					pageIndex--;
				} else {
					pblv_download.refreshComplete();

				}
				pblv_download.setHasNoContent(pageIndex >= totalPageNum);
				String warning = (String) msg.obj;
				if (!TextUtils.isEmpty(warning)) {
					SToast.makeText(CourseDownloadActivity.this, warning,
							Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		}
	};
	
	//离线获得课程缓存数据
		private class getOffline extends Thread {
			/**
			 * Offline counterpart of GetListTask: it matches local entries the same way, but
			 * course details come from the database rows stored for uid, with no paging, so one -1
			 * message carries the whole list.
			 */
			public void run() {
				List<Map<String, Object>> downLoadData = SmartPlayer
						.getDownLoadData(CourseDownloadActivity.this);

				if (downLoadData != null) {
					List<CourseBean> beans = daoImpl.findByCondition(uid);
						ArrayList<CourseBean> courseBeans = new ArrayList<CourseBean>();
						for (Map<String, Object> map : downLoadData) {
							for (CourseBean courseBean : beans) {
								String lesson_uid = courseBean.getLesson_uid();
								if (map.get("lessonUID").equals(lesson_uid)) {
									courseBean.setCache_status((Integer) map
											.get("downloadType"));
									float downlaodProgress = (Float) map
											.get("downlaodProgress");
									courseBean.setCache_progress(downlaodProgress);
									courseBeans.add(courseBean);
								}
							}
						}
					Message msg = Message.obtain();
					msg.what = -1;
					msg.obj = courseBeans;
					mHandler.sendMessage(msg);
				}else{
					Message msg = Message.obtain();
					msg.what = 2;
					msg.arg1 = 1;
					msg.obj = "没有缓存课程";
					mHandler.sendMessage(msg);
				}
			}
		}
}
