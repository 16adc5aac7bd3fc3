/*
 * Lists the user's unfinished courses in pages, filtered by a search condition and by a folder
 * picked from a drill-down panel. Network and cache work runs on short-lived threads that post
 * coded messages to mHandler, which updates adapters and view state on the handler's looper. Code
 * -1 means failure or empty, 0 a course page, 1 a new search, 2 download-cache data, 3 a progress
 * update and 4 a folder list. A broadcast receiver registered in initData feeds search and
 * progress updates into the same handler. Folder navigation keeps the breadcrumb grid, the folder
 * list panel and the current folder filter in step.
 */
package com.brinovo.smartgate.ui.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.adapter.CourseFoldNaviAdapter;
import com.brinovo.smartgate.adapter.CourseFolderAdapter1;
import com.brinovo.smartgate.adapter.CourseListAdapter;
import com.brinovo.smartgate.entity.CourseBean;
import com.brinovo.smartgate.entity.CourseFolderBean;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.network.httptask.CourseFolderTask1;
import com.brinovo.smartgate.network.httptask.CourseListTask;
import com.brinovo.smartgate.utils.SmartPlayer;
import com.brinovo.smartgate.utils.VCache;
import com.brinovo.smartgate.view.PullBothListView;
import com.brinovo.smartgate.widget.SToast;

import java.util.List;
import java.util.Map;

@SuppressLint("NewApi") public class CourseListFragment extends Fragment implements PullBothListView.OnSlideListener{

	private CourseListAdapter learnAdapter;
	private PullBothListView pblv_learn;
	private String url;
	private String uid;
	private int pageIndex;
	private int totalPageNum = -1;
	private ListView mListView;
	private ProgressDialog mDialog;
	private FilterReceiver receiver;
	private LinearLayout ll_folder;
	private LinearLayout ll_all_course;
	private CourseFolderAdapter1 courseFolderAdapter;
	private ListView mLVFolder;
	private GridView gv_course_navi;
	private CourseFoldNaviAdapter courseFoldNaviAdapter;
	/**
	 * Folder filter sent with each course request. The empty string set in initData requests
	 * without a folder restriction at that level.
	 */
	private String curFolderUid;
	/**
	 * Index of the breadcrumb item currently being browsed in the open folder panel.
	 */
	private int selectFolderIndex;
	/**
	 * Breadcrumb index of the folder whose courses are listed. The selection returns here when the
	 * panel closes without a new pick.
	 */
	private int curFolderIndex;
	private List<CourseFolderBean> courseFolderList;
	private ListView pblv_folder;
	/**
	 * Search text from the "myCoursesSearch" broadcast. It stays null until the first search
	 * arrives.
	 */
	private String condition;
	private static CourseListFragment learnFragment = null;
	
	/**
	 * Lazily creates one instance kept in a static field, so every caller gets the same fragment
	 * object.
	 */
	public static CourseListFragment getInstance(){
		if(learnFragment == null){
			synchronized (CourseListFragment.class) {
				if(learnFragment == null){
					learnFragment = new CourseListFragment();
				}
			}			
		}
		return learnFragment;
	}
    public CourseListAdapter getLearnAdapter() {
		return learnAdapter;
	}
    
	public void setLearnAdapter(CourseListAdapter learnAdapter) {
		this.learnAdapter = learnAdapter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.course_list_fragment, container, false);
        initView(view);
        // initView must come first because initData attaches adapters to the views it finds.
        initData();
        initListener();
        return view;
	}
	
	private void initView(View view) {
		gv_course_navi = (GridView) view.findViewById(R.id.gv_course_navi);
		pblv_learn = (PullBothListView) view.findViewById(R.id.pblv_learn);
		ll_folder = (LinearLayout) view.findViewById(R.id.ll_folder);
		mLVFolder = (ListView) view.findViewById(R.id.pblv_folder);
		ll_all_course = (LinearLayout) view.findViewById(R.id.ll_all_course);
		mListView = pblv_learn.getListView();
		learnAdapter = new CourseListAdapter(getActivity());
		mListView.setAdapter(learnAdapter);
	}
	
	private void initData() {
		receiver = new FilterReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("updateCourseInfo");
		filter.addAction("myCoursesSearch");
		// Registered against the activity here and unregistered in onDestroyView.
		getActivity().registerReceiver(receiver, filter);
		VUser user = VCache.getCacheUser(getActivity());
		url = user.getServiceUrl();
		uid = user.getUid();
		courseFolderAdapter = new CourseFolderAdapter1(getActivity());
		mLVFolder.setAdapter(courseFolderAdapter);
		courseFoldNaviAdapter = new CourseFoldNaviAdapter(getActivity());
		gv_course_navi.setAdapter(courseFoldNaviAdapter);
		mLVFolder.setOverScrollMode(View.OVER_SCROLL_NEVER);
		pageIndex = 1;
		curFolderUid = "";
		// The first load asks for page 1 with no folder filter and no condition.
		new GetListDataTask().start();
	}
	
	private void initListener() {
		pblv_learn.setOnPullDownListener(this);
		// Toggles the folder panel. When it opens, top-level folders are loaded and the first
		// breadcrumb is highlighted.
		ll_all_course.setOnClickListener(new View.OnClickListener() {
			private int selectFolderIndex;
			@Override
			public void onClick(View v) {
				if(ll_folder.getVisibility() == View.VISIBLE){
					ll_folder.setVisibility(View.GONE);
				}else{
					ll_folder.setVisibility(View.VISIBLE);
					new GetFolderTask("").start();
					selectFolderIndex = 0;	
					courseFoldNaviAdapter.setSelected(selectFolderIndex);
				}
			}
		});
		gv_course_navi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CourseFolderBean folderBean = (CourseFolderBean) parent.getItemAtPosition(position);
				// Position 0, or a folder with children, opens the panel on that folder's
				// children. A leaf breadcrumb only closes an open panel and restores the highlight
				// to the listed folder.
				if("Y".equals(folderBean.getHas_child()) || position == 0){
					ll_folder.setVisibility(View.VISIBLE);
					new GetFolderTask(folderBean.getFolder_uid()).start();
					selectFolderIndex = position ;
					courseFoldNaviAdapter.setSelected(selectFolderIndex);
				}else{
					if(ll_folder.getVisibility() == View.VISIBLE){
						ll_folder.setVisibility(View.GONE);
						courseFoldNaviAdapter.setSelected(curFolderIndex);
					}
				}
			}
		});
		mLVFolder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {			
				ll_all_course.setVisibility(View.GONE);
				gv_course_navi.setVisibility(View.VISIBLE);
				CourseFolderBean folderBean = (CourseFolderBean) parent.getItemAtPosition(position);
				String folder_uid = folderBean.getFolder_uid();
				// The adapter works out the new selected breadcrumb index from the current one,
				// the picked row shifted by one and the folder itself.
				selectFolderIndex = courseFoldNaviAdapter.changeData(selectFolderIndex, position + 1, folderBean);
				// Folders with children are drilled into. A leaf becomes the list filter: paging
				// restarts at 1, its breadcrumb (the last grid item) becomes current, and the
				// panel closes.
				if("Y".equals(folderBean.getHas_child())){
					new GetFolderTask(folder_uid).start();		
				}else{
					pageIndex = 1;
					curFolderUid = folder_uid;
					curFolderIndex = courseFoldNaviAdapter.getCount() - 1;
					new GetListDataTask().start();				
					ll_folder.setVisibility(View.GONE);
				}
			}
		});
		// Tapping the panel area outside the list closes it and restores the highlight.
		ll_folder.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(ll_folder.getVisibility() == View.VISIBLE){
					ll_folder.setVisibility(View.GONE);
					courseFoldNaviAdapter.setSelected(curFolderIndex);
				}				
			}
		});
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		new GetListDataTask().start();
	}

	@Override
	public void onGetMore() {	
		pageIndex++;
		new GetListDataTask().start();
	}
	
	@Override
	public void onStart() {
		// Refreshes download-cache data each time the fragment becomes visible, so the adapter
		// reflects downloads made elsewhere.
		new UpdateCacheStatus().start();
		super.onStart();
	}


	@Override
	public void onStop() {
		// A dialog still showing when the fragment stops is dismissed here.
		if(mDialog!=null&&mDialog.isShowing()){
			mDialog.dismiss();
		}
		super.onStop();
	}
	
    @Override
    public void onDestroyView() {
    	// Set to null after unregistering, so a second call skips unregistering.
    	if(receiver!=null){
    		getActivity().unregisterReceiver(receiver);
    		receiver = null;
    	}
    	super.onDestroyView();
    }

	
	/**
	 * 内部类，使用线程获取课程列表数据
	 */
	private class GetListDataTask extends Thread{

		@Override
		public void run() {
			CourseListTask task = new CourseListTask();
			// Always requests unfinished courses, ten per page, with the current condition and
			// folder filter read when the thread runs.
			CourseListTask.CourseListResponse response = task.request(url, uid, "unfinished", 
					pageIndex, 10, null, null, condition, curFolderUid);
			Message msg = Message.obtain();
			if(response != null && response.isOk()){
				totalPageNum = response.getTotalPageNum();
				List<CourseBean> beans = response.getCourseBeans();
				if(beans == null || beans.isEmpty()){
					msg.what = -1;
					String warn = response.getMsg();
					// arg1 = 1 tells the handler this empty result came from the course list, so
					// its adapter is cleared.
					msg.arg1 = 1;
					if(TextUtils.isEmpty(warn)){
						warn = "没有课程数据";
					}
					msg.obj = warn;
					mHandler.sendMessage(msg);
				}else{
					msg.obj = beans;
					msg.what = 0;
					mHandler.sendMessage(msg);
				}
			}else{
				msg.what = -1;
				String warn = (response == null || TextUtils.isEmpty(response.getErrorMsg())) ? "获取课程列表失败": response.getErrorMsg();
				msg.obj = warn;
				mHandler.sendMessage(msg);
			}
		}
		
	}
	
	private class GetFolderTask extends Thread{
		
		private String folderUid;
		
		private GetFolderTask(String folderUid) {
			this.folderUid = folderUid;
		}

		@Override
		public void run() {
			CourseFolderTask1 task = new CourseFolderTask1();
			CourseFolderTask1.CourseFolderResponse response = task.request(url, uid, folderUid, "unfinished", "mine");
			Message msg = Message.obtain();
			if(response != null && response.isOk()){
				List<CourseFolderBean> beans = response.getCourseFolderBeans();
				if(beans == null || beans.isEmpty()){
					msg.what = -1;
					String warn = response.getMsg();
					// arg1 = 2 marks an empty folder result, so the course list is left untouched.
					msg.arg1 = 2;
					if(TextUtils.isEmpty(warn)){
						warn = "没有课程数据";
					}
					msg.obj = warn;
					mHandler.sendMessage(msg);
				}else{
					msg.obj = beans;
					msg.what = 4;
					mHandler.sendMessage(msg);
				}
			}else{
				msg.what = -1;
				String warn = (response == null || TextUtils.isEmpty(response.getErrorMsg())) ? "获取选课分类失败": response.getErrorMsg();
				msg.obj = warn;
				mHandler.sendMessage(msg);
			}
			
		}
		
	}
	
	/**
	 * 内部类，更新缓存列表数据
	 */
	private class UpdateCacheStatus extends Thread{
		@Override
		public void run() {			
			// Reads download data off the UI thread and hands it to the handler as code 2.
			List<Map<String, Object>> res = SmartPlayer.getDownLoadData(getActivity());
			
			Message msg = Message.obtain();
			msg.obj = res;
			msg.what = 2;
			mHandler.sendMessage(msg);
			
		}
		
	}
	
	private class FilterReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// A search broadcast carries the new condition as code 1. A progress broadcast
			// forwards its "progress" Bundle as code 3.
			if("myCoursesSearch".equals(intent.getAction())){
		        Message msg = Message.obtain();
		        msg.what = 1;
		        msg.obj = intent.getStringExtra("condition");
		        mHandler.sendMessage(msg);
			}else if("updateCourseInfo".equals(intent.getAction())){
		        Message msg = Message.obtain();
		        msg.what = 3;
		        Bundle bundle = intent.getBundleExtra("progress");
		        msg.setData(bundle);
		        mHandler.sendMessage(msg);
			}
		}
		
	}
	
    private Handler mHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case -1:
				if(mDialog!=null&&mDialog.isShowing()){
					mDialog.dismiss();
				}
				if(msg.arg1 == 1 && learnAdapter != null){
					learnAdapter.clearData();
				}
				// Ends whichever pull gesture started the load. Unlike a course page, a failed
				// load-more keeps the incremented page number.
				if(pageIndex > 1){
					pblv_learn.loadMoreComplete();
				}else{
					pblv_learn.refreshComplete();
				}
				// With totalPageNum still -1, which means no successful response yet, this always
				// reports no more content.
				pblv_learn.setHasNoContent(pageIndex < totalPageNum ? false : true);
				String warn = (String)msg.obj;
				if(!TextUtils.isEmpty(warn)&&getActivity()!=null){
					SToast.makeText(getActivity(), warn, Toast.LENGTH_SHORT).show();
				}
				break;
			case 0:
				List<CourseBean> beans = (List<CourseBean>)msg.obj;
				if(pageIndex > 1){
					learnAdapter.addData(beans);
					pblv_learn.loadMoreComplete();
				}else{
					learnAdapter.setData(beans);
					pblv_learn.refreshComplete();
				}
				pblv_learn.setHasNoContent(pageIndex < totalPageNum ? false : true);
				if(mDialog!=null&&mDialog.isShowing()){
					mDialog.dismiss();
				}			
				break;
			case 1:
			    // A new search always restarts from page 1 with the current folder filter kept.
			    pageIndex = 1;
			    condition = (String) msg.obj;
				new GetListDataTask().start();
				break;
			case 2:
				if(learnAdapter!=null){
					learnAdapter.setCacheMaps((List<Map<String, Object>>)msg.obj);
				}				
				break;
			case 3: 
			    Bundle bundle = msg.getData();
			    // Progress is the difference of the two times. For example, beginTime 1000 and
			    // endTime 61000 give 60000 for that lesson.
			    long endTime = bundle.getLong("endTime");
			    long beginTime = bundle.getLong("beginTime");
			    String lessonUid = bundle.getString("lessonUid");
			    learnAdapter.updateProgress(lessonUid, endTime - beginTime);
			    break;
			case 4:
				courseFolderList = (List<CourseFolderBean>) msg.obj;
				// An empty folder list hides the panel, but the adapter is still given the list.
				if(courseFolderList == null || courseFolderList.size() == 0){
					ll_folder.setVisibility(View.GONE);
				}
				courseFolderAdapter.setData(courseFolderList);
				break;
			}
    	}
    };

}
