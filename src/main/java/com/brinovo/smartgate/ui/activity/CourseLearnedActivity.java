/*
 * Shows a paged, searchable list of the cached user's finished courses, fetched on worker threads
 * and applied on the UI thread. onCreate builds the views and the action-bar search bar, then
 * initData opens a spinner dialog and starts the first GetListTask. Pull-to-refresh, load-more,
 * search submit and leaving search each set pageIndex and condition and start a new GetListTask.
 * That task reads those fields plus url and uid, asks for ten "finished" courses per page, and
 * posts a Message to mHandler. The handler replaces or appends adapter data by pageIndex, ends the
 * pull animation, and flags no more content once pageIndex reaches totalPageNum.
 */
package com.brinovo.smartgate.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.adapter.CourseLearnedAdapter;
import com.brinovo.smartgate.entity.CourseBean;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.network.httptask.CourseListTask;
import com.brinovo.smartgate.view.PullBothListView;
import com.brinovo.smartgate.utils.VCache;
import com.brinovo.smartgate.widget.SToast;

import java.util.List;

/**
 * 已完成学习界面
 * @file CourseLearnedActivity.java
 * */
@SuppressLint("NewApi")
public class CourseLearnedActivity extends Activity implements View.OnClickListener, PullBothListView.OnSlideListener {
	protected static final String TAG = "LearnDoneActivity";
	private ImageView iv_back;
	private TextView tv_classname;
	private PullBothListView pblv_download;
	private ListView mListView;
	private CourseLearnedAdapter learnDoneAdapter;
	//actionbar
	private FrameLayout layout_commontitle_search;
	private ImageView iv_commontitle_left;
	private TextView tv_commontitle_title;
	private ImageView iv_commontitle_back;
	private ImageView iv_clear;
	private ImageView iv_commontitle_right;
	private ImageView iv_search;
	private TextView tv_search_keys;
	
	private String url;
	private String uid;
	private String condition;//搜索关键字
	
	/**
	 * Starts at -1, so pageIndex >= totalPageNum holds until a successful response sets it; it is
	 * written only on the worker thread, in GetListTask.
	 */
	private int totalPageNum=-1;
	/**
	 * 1-based page of the next or in-flight request; each GetListTask reads it when building its
	 * request, and the handler reads it to choose between replacing and appending.
	 */
	private int pageIndex=1;
	
	private ProgressDialog mDialog;
	/**
	 * Built in a field initializer with no Looper argument, so it runs on the thread that creates
	 * the activity. what 0 means failure or an empty page, 1 means success; on failure arg1 0
	 * marks a failed request and 1 an empty result.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://加载错误或出错		
				if (mDialog!=null&&mDialog.isShowing()) {
					mDialog.dismiss();
				}
				String warning=(String)msg.obj;
				if (!TextUtils.isEmpty(warning)) {
					SToast.makeText(CourseLearnedActivity.this, warning, Toast.LENGTH_SHORT).show();
				}
				// A failed load-more rolls the page back so the next pull retries it: pageIndex 3
				// fails, drops to 2, and onGetMore asks for 3 again. An empty result (arg1 1)
				// keeps the index.
				if (pageIndex>1) {
					pblv_download.loadMoreComplete();//加载更多完成
					if (msg.arg1==0) {
						pageIndex--;
					}
				}else{
					pblv_download.refreshComplete();//刷新完成
				}
				// Example: with totalPageNum 3, loading page 3 gives 3 >= 3, so no further
				// load-more is offered.
				pblv_download.setHasNoContent(pageIndex>=totalPageNum?true:false);
				// An empty result clears the whole list, whether it came from a refresh or a
				// load-more.
				if (msg.arg1==1) {
					learnDoneAdapter.setData(null);
				}
				break;
			case 1://加载结果成功
				List<CourseBean> courseLists = (List<CourseBean>) msg.obj;
				// Page 1 replaces the list; later pages are appended to it.
				if (pageIndex>1) {
					learnDoneAdapter.addData(courseLists);//加载更多完成
					pblv_download.loadMoreComplete();
				}else{
					learnDoneAdapter.setData(courseLists);
					pblv_download.refreshComplete();//刷新完成
				}
				pblv_download.setHasNoContent(pageIndex>=totalPageNum?true:false);
				if (mDialog!=null&&mDialog.isShowing()) {
					mDialog.dismiss();
				}
				break;
			}
		}};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_download_activity);
		// initView must run before initData, which uses pblv_download, and intActionbarView before
		// initListener, which attaches to the search views it creates.
		initView();
		intActionbarView();
		initData();
		initListener();
	}

	private void initView() {
		iv_back=(ImageView) findViewById(R.id.iv_back);
		tv_classname=(TextView) findViewById(R.id.tv_classname);
		pblv_download=(PullBothListView) findViewById(R.id.pblv_download);
	}

	private void initData() {
		mDialog=new ProgressDialog(this);
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.setMessage("加载中，请稍候...");
		mDialog.setIndeterminate(false);
		mDialog.setCancelable(true);
		mDialog.show();
		mListView = pblv_download.getListView();
		learnDoneAdapter = new CourseLearnedAdapter(this);
		mListView.setAdapter(learnDoneAdapter);
		tv_classname.setText("已完成学习");
		// Server address and user id are read once here and reused by every later request.
		VUser user = VCache.getCacheUser(this);
		url = user.getServiceUrl();
		uid = user.getUid();
		new GetListTask().start();
	}

	private void initListener() {
		pblv_download.setOnPullDownListener(this);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_search_keys.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// The search icon acts as a hint, shown only while the field is empty.
				if (TextUtils.isEmpty(s)) {
					iv_search.setVisibility(View.VISIBLE);
				}else{
					iv_search.setVisibility(View.GONE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		tv_search_keys.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					// Submitting a keyword resets to page 1 so the handler replaces the list
					// instead of appending to it.
					condition=tv_search_keys.getText().toString();
					pageIndex=1;
					new GetListTask().start();
					hideSoftInput();
					return true;
				}
				return false;
			}
		});
	}
	@Override
	protected void onStop() {
		// Leaving the screen returns the bar to title mode, but condition is kept, so the list
		// stays filtered.
		tv_commontitle_title.setVisibility(View.VISIBLE);
		iv_commontitle_right.setVisibility(View.VISIBLE);
		layout_commontitle_search.setVisibility(View.GONE);
		hideSoftInput();
		super.onStop();
	}

	private void intActionbarView() {
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		ViewGroup customView=(ViewGroup)LayoutInflater.from(this).inflate(R.layout.common_title_bar, null);
		iv_commontitle_left=(ImageView) customView.findViewById(R.id.iv_commontitle_left);
		iv_commontitle_left.setVisibility(View.GONE);
		
		tv_commontitle_title=(TextView) customView.findViewById(R.id.tv_commontitle_center_title);
		tv_commontitle_title.setText("已完成学习");
		tv_commontitle_title.setVisibility(View.VISIBLE);
		
		iv_commontitle_back=(ImageView) customView.findViewById(R.id.iv_commontitle_back);
		iv_commontitle_back.setVisibility(View.VISIBLE);
		
		iv_commontitle_right=(ImageView) customView.findViewById(R.id.iv_commontitle_right);
		layout_commontitle_search=(FrameLayout) customView.findViewById(R.id.layout_commontitle_search);
		iv_search=(ImageView) customView.findViewById(R.id.iv_search);
		tv_search_keys=(TextView) customView.findViewById(R.id.tv_search_keys);
		iv_commontitle_right.setVisibility(View.VISIBLE);
		
		iv_commontitle_back.setOnClickListener(this);
		iv_commontitle_right.setOnClickListener(this);
		iv_clear=(ImageView) customView.findViewById(R.id.iv_clear);
		iv_clear.setOnClickListener(this);
		getActionBar().setCustomView(customView);
	}

	@Override
	public void onRefresh() {
		pageIndex=1;
		new GetListTask().start();
	}

	@Override
	public void onGetMore() {
		// Incremented before the request; the handler undoes this if the request fails.
		pageIndex++;
		new GetListTask().start();

	}

	
	private class GetListTask extends Thread {
		@Override
		public void run() {
			// Blocking network call on this worker thread; condition is null when no search is
			// active.
			CourseListTask.CourseListResponse courseListResponse = new CourseListTask().request(url, uid, "finished", pageIndex, 10, condition);
			Message msg=Message.obtain();
			if (courseListResponse!=null&&courseListResponse.isOk()) {
				// Updated only from an ok response, so failures keep the last known page count.
				totalPageNum=courseListResponse.getTotalPageNum();
				List<CourseBean> courseLists = courseListResponse.getCourseBeans();
				// An ok response with no courses is reported as an empty result, using the server
				// message or a default text.
				if (courseLists==null||courseLists.isEmpty()) {
					msg.what=0;
					msg.arg1=1;
					String message = courseListResponse.getMsg();
					if (TextUtils.isEmpty(message)) {
						message="没有课程数据";
					}
					msg.obj=message;
					mHandler.sendMessage(msg);
					return;
				}
				msg.obj=courseLists;
				msg.what=1;
				mHandler.sendMessage(msg);
			} else {
				msg.what=0;
				msg.arg1=0;
				// A null or not-ok response is a failure, using the server error text or a default
				// text.
				msg.obj=(courseListResponse==null||TextUtils.isEmpty(courseListResponse.getErrorMsg())?"获取课程列表失败":courseListResponse.getErrorMsg());
				mHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.iv_commontitle_back:
			//返回事件的切换
			if (tv_commontitle_title.getVisibility()==View.GONE){
				tv_commontitle_title.setVisibility(View.VISIBLE);
				iv_commontitle_right.setVisibility(View.VISIBLE);
				layout_commontitle_search.setVisibility(View.GONE);
				condition=null;
				pageIndex=1;
				new GetListTask().start();
				hideSoftInput();
			}else{
				onBackPressed();
			}
			
			break;
		case R.id.iv_clear:
			tv_search_keys.setText("");
			break;
		case R.id.iv_commontitle_right:
			// Swaps the title and search button for the search field and focuses it with the
			// keyboard shown.
			layout_commontitle_search.setVisibility(View.VISIBLE);
			iv_commontitle_right.setVisibility(View.GONE);
			tv_commontitle_title.setVisibility(View.GONE);
			tv_search_keys.requestFocus();
			showSoftInput();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		hideSoftInput();
		super.onStart();
	}
	@Override
	protected void onDestroy() {
		tv_search_keys.setText("");
		// The dialog is dismissed before the window is torn down, since a dialog still showing
		// would outlive its activity window.
		if (mDialog!=null&&mDialog.isShowing()) {
			mDialog.dismiss();
		}
		super.onDestroy();
	}


	private void hideSoftInput(){
		InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// peekDecorView can return null before the decor view exists; the resulting exception is
		// caught and only logged.
		if (input.isActive()) {
			try {
				IBinder binder = getWindow().peekDecorView().getWindowToken();
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(binder, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void showSoftInput() {
		InputMethodManager imm = (InputMethodManager)getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// ADJUST_RESIZE makes the window resize around the keyboard; the keyboard is then forced
		// open for the search field and toggled.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		imm.showSoftInput(tv_search_keys, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
	}

}
