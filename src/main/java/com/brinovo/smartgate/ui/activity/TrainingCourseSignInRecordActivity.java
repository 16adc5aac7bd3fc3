/*
 * Lists the sign-in records of one training lesson. initData reads the lesson uid and name from
 * the intent extras and takes the service URL and user uid from the VCache user.
 * runGetSignRecordTask then runs TrainingCourseSignRecordListTask on a new thread. That thread
 * never touches views: it posts exactly one message per request to mHandler, which switches
 * between the list, the no-data text and a toast. onCreate runs initView, initEvent, initData in
 * that order, because the later steps use the views and list that initView looks up.
 */
package com.brinovo.smartgate.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.adapter.TrainingCourseSignInAdapter;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.imagedownload.utils.NetWorkUtil;
import com.brinovo.smartgate.network.httptask.TrainingCourseSignRecordListTask;
import com.brinovo.smartgate.network.httptask.TrainingCourseSignRecordListTask.SignRecordResponse;
import com.brinovo.smartgate.utils.VCache;
import com.brinovo.smartgate.view.PullBothListView;
import com.brinovo.smartgate.view.PullBothListView.OnSlideListener;

import java.util.List;

@SuppressLint("HandlerLeak")
public class TrainingCourseSignInRecordActivity extends Activity implements
		OnSlideListener {
	private PullBothListView pblv_content;
	private TextView tv_no_data;
	private String trainLessonUid;
	private String mUrl;
	private String mUid;
	private TrainingCourseSignInAdapter mAdapter;
	private ListView mListView;

	/**
	 * The what codes that the worker thread sends to mHandler, one per possible request outcome.
	 */
	protected static final int MSG_SUCCESS = 1;
	protected static final int MSG_NODATA = 2;
	protected static final int MSG_ERROR = 3;
	protected static final int MSG_SERVER_ERROR = 4;

	/**
	 * 标题
	 */
	private TextView tv_commontitle_leftbacktitle;
	/**
	 * 左侧图标与返回按钮
	 */
	private ImageView iv_commontitle_left, iv_commontitle_back;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, which is
	 * the main thread. That is why handleMessage may update views while the request runs
	 * elsewhere.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_SUCCESS:
				tv_no_data.setVisibility(View.GONE);
				pblv_content.setVisibility(View.VISIBLE);
				// msg.obj carries the record list taken from the response, handed to the adapter
				// unchecked.
				mAdapter.setData((List) msg.obj);
				pblv_content.setHasNoContent(true);
				break;
			case MSG_NODATA:
				tv_no_data.setVisibility(View.VISIBLE);
				pblv_content.setVisibility(View.GONE);
				break;
			case MSG_ERROR:
				Toast.makeText(TrainingCourseSignInRecordActivity.this,
						(String) msg.obj, Toast.LENGTH_LONG).show();
				break;
			case MSG_SERVER_ERROR:
				// The toast text is chosen when the message is handled: server_error if a network
				// is available, otherwise not_connect.
				Toast.makeText(
						TrainingCourseSignInRecordActivity.this,
						NetWorkUtil
								.isNetworkAvailable(TrainingCourseSignInRecordActivity.this) ? getResources()
								.getString(R.string.server_error) : getResources()
								.getString(R.string.not_connect),
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signin_record_activity);
		initView();
		initEvent();
		initData();
	}

	@SuppressLint("InflateParams")
	private void initView() {
		pblv_content = (PullBothListView) findViewById(R.id.pblv_content);
		// Row setup goes through the ListView inside the pull wrapper, which is also where
		// initData attaches the adapter.
		mListView = pblv_content.getListView();
		pblv_content.setFooterLineShow(false);
		mListView.setDivider(getResources().getDrawable(
				android.R.color.transparent));
		mListView.setDividerHeight(0);
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setVerticalFadingEdgeEnabled(false);
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		// 添加actionbar标题
		getActionBar().setDisplayHomeAsUpEnabled(false);
		// 自定义Actionbar的view视图
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		ViewGroup customView = (ViewGroup) LayoutInflater.from(this).inflate(
				R.layout.common_title_bar, null);
		iv_commontitle_left = (ImageView) customView
				.findViewById(R.id.iv_commontitle_left);
		iv_commontitle_back = (ImageView) customView
				.findViewById(R.id.iv_commontitle_back);
		// Despite its field name, this holds the centered title view, and initData fills it with
		// the lesson name.
		tv_commontitle_leftbacktitle = (TextView) customView
				.findViewById(R.id.tv_commontitle_center_title);
		iv_commontitle_left.setVisibility(View.GONE);
		iv_commontitle_back.setVisibility(View.VISIBLE);
		tv_commontitle_leftbacktitle.setVisibility(View.VISIBLE);
		getActionBar().setCustomView(customView);
	}

	private void initEvent() {
		pblv_content.setOnPullDownListener(this);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});

		iv_commontitle_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TrainingCourseSignInRecordActivity.this.finish();
			}
		});
	}

	private void initData() {
		// The extras are optional here. Without them trainLessonUid stays null and the title stays
		// empty, but the request still runs.
		if (getIntent() != null && getIntent().getExtras() != null) {
			trainLessonUid = getIntent().getExtras().getString("trainLessonUid");
			String trainName = getIntent().getExtras().getString("trainName");
			tv_commontitle_leftbacktitle.setText(trainName);
		}
		// A cached user must exist, because its service URL and uid are read straight away with no
		// null check.
		VUser user = VCache.getCacheUser(this);
		mUrl = user.getServiceUrl();
		mUid = user.getUid();
		// The adapter is created only once and is then reused whenever initData runs again.
		if (mAdapter == null) {
			mAdapter = new TrainingCourseSignInAdapter(this);
		}
		mListView.setAdapter(mAdapter);
		runGetSignRecordTask();
	}

	/**
	 * 启动获取签到记录列表
	 **/
	private void runGetSignRecordTask() {
		// Each call starts a new plain thread so that the network request stays off the main
		// thread. The fields it reads are set in initData before this call.
		new Thread (new Runnable() {
			@Override
			public void run() {
				SignRecordResponse response = new TrainingCourseSignRecordListTask()
						.request(mUrl, mUid, trainLessonUid);
				Message msg = Message.obtain();
				// A null response is treated as a server or connection failure, and the handler
				// picks the toast text by network state.
				if (response == null) {
					msg.what = MSG_SERVER_ERROR;
					mHandler.sendMessage(msg);
				} else if (response != null && response.isOk()) {
					// An OK response with a null record list counts as no data and shows the
					// empty-state text. The fallback message is used when the response message is
					// null or empty.
					if (response.getSignInRecordBeans() != null) {
						msg.what = MSG_SUCCESS;
						msg.obj = response.getSignInRecordBeans();
						mHandler.sendMessage(msg);
					} else {
						msg.what = MSG_NODATA;
						String errorMsg = response.getMsg();
						if (errorMsg == null || TextUtils.isEmpty(errorMsg)) {
							errorMsg = "无签到记录";
						}
						msg.obj = errorMsg;
						mHandler.sendMessage(msg);
					}
				} else {
					// A non-null response that is not OK shows its error text as a long toast, or
					// the fixed fallback when that text is null or empty.
					msg.what = MSG_ERROR;
					String errorMsg = response.getErrorMsg();
					if (errorMsg == null || TextUtils.isEmpty(errorMsg)) {
						errorMsg = "获取签到记录失败";
					}
					msg.obj = errorMsg;
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	@Override
	public void onRefresh() {
		// Ends the pull-to-refresh state at once; no new request is made.
		pblv_content.refreshComplete();
	}

	@Override
	public void onGetMore() {
		// Ends the load-more state at once without fetching further records.
		pblv_content.loadMoreComplete();
	}

}
