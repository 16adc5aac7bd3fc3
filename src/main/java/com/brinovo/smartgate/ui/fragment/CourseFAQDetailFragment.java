/*
 * Shows the questions and answers for one lesson as a paged list that the user can pull down to
 * refresh or pull up to extend. Each load runs on a GetFAQDetailsTask thread that reads the shared
 * pageIndex, requests ten items and posts the outcome through sendUiMessage. handleUiMessage then
 * replaces or appends adapter data and ends the pull animation. The bookmark callback given to the
 * adapter opens the learning screen at a saved position.
 */
package com.brinovo.smartgate.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.adapter.CourseFAQsAdapter;
import com.brinovo.smartgate.dao.IBookmark;
import com.brinovo.smartgate.entity.CourseFAQDetailBean;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.framework.common.base.BaseFragment;
import com.brinovo.smartgate.network.httptask.CourseFAQListTask;
import com.brinovo.smartgate.ui.activity.CourseLearningActivity;
import com.brinovo.smartgate.utils.VCache;
import com.brinovo.smartgate.view.PullBothListView;
import com.brinovo.smartgate.widget.SToast;

import java.util.List;

/**
 * 类描述：课程问答
 */
public class CourseFAQDetailFragment extends BaseFragment implements PullBothListView.OnSlideListener{

    private String url;
    /**
     * Left public. The bookmark callback reads it to decide whether learning may start.
     */
    public String trainUid;
    private PullBothListView pblv_course;
    private ListView mListView;
    /**
     * Shared by the UI thread and the loader threads. It is reset to 1 on refresh and incremented
     * before each load-more.
     */
    private int pageIndex;
    /**
     * Stays -1 until the first successful response, so any page count compares as the last page
     * before then.
     */
    private int totalPageNum = -1;
    private CourseFAQsAdapter courseFAQsAdapter;
    private String lessonUid;
    private String uid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.course_common_fragment, container, false);
        // initView must run first because initData sets the adapter on the ListView that initView
        // looks up.
        initView(view);
        initData();
        initListener();
        return view;
    }

    private void initView(View view) {
        pblv_course = (PullBothListView) view.findViewById(R.id.pblv_course);
        mListView = pblv_course.getListView();
        mListView.setSelector(android.R.color.transparent);
    }

    private void initData() {
        VUser user = VCache.getCacheUser(getActivity());
        url = user.getServiceUrl();
        uid = user.getUid();
        
        // Expects arguments carrying "lessonUid" and "trainUid". A fragment created without an
        // arguments Bundle would fail here.
        Bundle arguments = getArguments();
        lessonUid = arguments.getString("lessonUid");
        trainUid = arguments.getString("trainUid");
        // The adapter gets the bookmark callback, so taps on bookmarks inside items come back to
        // this fragment.
        courseFAQsAdapter = new CourseFAQsAdapter(getActivity(), bookmark);
        mListView.setAdapter(courseFAQsAdapter);
        pageIndex = 1;
        new GetFAQDetailsTask().start();
    }

    private void initListener() {  
		pblv_course.setOnPullDownListener(this);
    }
    
    @Override
    protected void handleUiMessage(Message msg){
		switch (msg.what) {
		case 0:
			// On an empty or failed load-more, the page number is stepped back so the next pull-up
			// asks for the same page again. For example, a failed request for page 3 leaves
			// pageIndex at 2.
			if(pageIndex > 1){
				pblv_course.loadMoreComplete();
				pageIndex--;
			}else{
				pblv_course.refreshComplete();
			}
			// Marks the list as having no more content once pageIndex reaches totalPageNum. For
			// example, page 2 of 5 allows more, while page 5 of 5 does not.
			pblv_course.setHasNoContent(pageIndex < totalPageNum ? false : true);
			String warn = (String)msg.obj;
			if(!TextUtils.isEmpty(warn)){
	            SToast.makeText(getActivity(), warn, Toast.LENGTH_SHORT).show();
			}
			break;
		case 1:
			List<CourseFAQDetailBean> comments = (List<CourseFAQDetailBean>)msg.obj;
			// Page 1 replaces the adapter data, and later pages are appended.
			if(pageIndex > 1){
				courseFAQsAdapter.addData(comments);
				pblv_course.loadMoreComplete();
			}else{
				courseFAQsAdapter.setData(comments);
				pblv_course.refreshComplete();
			}
			pblv_course.setHasNoContent(pageIndex < totalPageNum ? false : true);
			break;

		}
    }

	@Override
	public void onRefresh() {
		pageIndex = 1;
		new GetFAQDetailsTask().start();
	}

	@Override
	public void onGetMore() {	
		pageIndex++;
		new GetFAQDetailsTask().start();
	}
    
	/**
	 * 内部类，获取评论列表数据
	 */
	private class GetFAQDetailsTask extends Thread{

		@Override
		public void run() {
			CourseFAQListTask task = new CourseFAQListTask();
			// Page size is fixed at 10. pageIndex is read when the thread runs, not when it is
			// created.
			CourseFAQListTask.CourseFAQListResponse response = task.request(url, uid, lessonUid, pageIndex, 10);
			Message msg = Message.obtain();
			if(response != null && response.isOk()){
				totalPageNum = response.getTotalPageNum();
				List<CourseFAQDetailBean> beans = response.getCourseFAQs();
				// A successful response with no items is routed as message 0. The server message
				// is used as the toast, or a default text when it is empty.
				if(beans == null || beans.isEmpty()){
					msg.what = 0;
					String warn = response.getMsg();
					if(TextUtils.isEmpty(warn)){
						warn = "没评论内容";
					}
					msg.obj = warn;
					sendUiMessage(msg);
				}else{
					msg.what = 1;
					msg.obj = beans;
					sendUiMessage(msg);
				}
			}else{
				msg.what = 0;
				// The server's error text is preferred, with a default used when there is no
				// response or no error text.
				String warn = (response == null || TextUtils.isEmpty(response.getErrorMsg())) ? "获取课程评论失败": response.getErrorMsg();
				msg.obj = warn;
				sendUiMessage(msg);
			}
		}
		
	}
	
	/**
	 * Adapter callback for a bookmark. It opens CourseLearningActivity with the lesson, training,
	 * file name and bookmark position, but only when a trainUid is present. Otherwise it shows a
	 * toast instead.
	 */
	private IBookmark bookmark = new IBookmark() {

		@Override
		public void bookmark(String fileName, String bookmark) {
			if(!TextUtils.isEmpty(trainUid)){
				Intent intent = new Intent(getActivity(), CourseLearningActivity.class);
				intent.putExtra("lesson_uid", lessonUid);
				intent.putExtra("train_uid", trainUid);
				intent.putExtra("fileName", fileName);
				intent.putExtra("bookmark", bookmark);
				getActivity().startActivity(intent);
			}else{
				SToast.makeText(getActivity(), "选修后才能学习", Toast.LENGTH_SHORT).show();
			}
		}
	};

}
