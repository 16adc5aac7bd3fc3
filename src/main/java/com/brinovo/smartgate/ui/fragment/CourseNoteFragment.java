/*
 * Shows one lesson's notes within a training as a paged list that supports pull-to-refresh and
 * load-more. The lesson and training ids and the view type come from the fragment arguments, and
 * the service URL and user id come from the cached user. Each load starts a GetNotesBeansTask
 * thread, which requests page pageIndex (10 notes per page) and sends what=1 with a non-empty list
 * or what=0 with a message text. handleUiMessage then replaces the rows for page 1 or appends them
 * for later pages, and on failure it moves pageIndex back one page. Row taps open the note detail
 * screen only when viewType is 0, and the adapter's bookmark callback opens the course player at a
 * given file and bookmark.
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
import android.widget.Toast;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.adapter.CourseNoteAdapter;
import com.brinovo.smartgate.dao.IBookmark;
import com.brinovo.smartgate.entity.CourseNoteBean;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.framework.common.base.BaseFragment;
import com.brinovo.smartgate.network.httptask.CourseNoteTask;
import com.brinovo.smartgate.ui.activity.CourseLearningActivity;
import com.brinovo.smartgate.ui.activity.CoursewareNoteDetailActivity;
import com.brinovo.smartgate.utils.VCache;
import com.brinovo.smartgate.view.PullBothListView;
import com.brinovo.smartgate.widget.SToast;

import java.util.List;

public class CourseNoteFragment extends BaseFragment implements PullBothListView.OnSlideListener {
    
    /**
     * Read from the "viewType" argument, and getInt gives 0 when that key is absent, so by default
     * row taps open the note detail.
     */
    private int viewType;
    
    private PullBothListView pblv_course;
    
    private ListView mListView;
    
    private CourseNoteAdapter courseNoteAdapter;
    
    private String uid;
    private String url;
    
    private String lessonUid;
    private String trainUid;
    
    /**
     * A 1-based page number that is read by the worker thread when its request is built. It is
     * reset to 1 on refresh, raised before a load-more, and lowered again when a later page fails.
     */
    private int pageIndex;
    /**
     * Stays -1 until the first OK response. Because pageIndex < -1 is never true, the list is
     * marked as having no more content until the real total is known.
     */
    private int totalPageNum = -1;
    
    /**
     * The adapter calls this with a file name and bookmark, and it opens CourseLearningActivity
     * for this fragment's lesson and training at that position.
     */
    private IBookmark bookmark = new IBookmark() {
        
        @Override
        public void bookmark(String fileName, String bookmark) {
            
            Intent courseIntent = new Intent(getActivity(), CourseLearningActivity.class);
            courseIntent.putExtra("lesson_uid", lessonUid);
            courseIntent.putExtra("train_uid", trainUid);
            
            courseIntent.putExtra("fileName", fileName);
            courseIntent.putExtra("bookmark", bookmark);
            getActivity().startActivity(courseIntent);
        }
    };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.course_common_fragment, container, false);
        initView(view);
        initData();
        initListener();
        return view;
    }
    
    private void initView(View view) {
        pblv_course = (PullBothListView)view.findViewById(R.id.pblv_course);
        mListView = pblv_course.getListView();
        mListView.setSelector(android.R.color.transparent);
    }
    
    /**
     * Uses mListView, so it must run after initView. getArguments() must be non-null, or the
     * bundle reads below fail.
     */
    private void initData() {
        VUser user = VCache.getCacheUser(getActivity());
        this.url = user.getServiceUrl();
        uid = user.getUid();
        
        Bundle bundle = getArguments();
        lessonUid = bundle.getString("lessonUid");
        trainUid = bundle.getString("trainUid");
        viewType = bundle.getInt("viewType");
        
        courseNoteAdapter = new CourseNoteAdapter(getActivity(), bookmark);
        mListView.setAdapter(courseNoteAdapter);
        
        // The first load always asks for page 1, so the success handler calls setData, not
        // addData.
        pageIndex = 1;
        new GetNotesBeansTask().start();
        
    }
    
    private void initListener() {
        pblv_course.setOnPullDownListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转至笔记详情
                if(viewType == 0){
                    Intent intent = new Intent(getActivity(), CoursewareNoteDetailActivity.class);
                    // Only used when viewType is 0, and the list items are cast to CourseNoteBean.
                    CourseNoteBean bean = (CourseNoteBean) parent.getItemAtPosition(position);
                    
                    intent.putExtra("lessonUid", lessonUid);
                    intent.putExtra("trainUid", trainUid);
                    
                    intent.putExtra("cur_study_position", bean. getCur_study_position());
                    intent.putExtra("file_name", bean.getFile_name());
                    intent.putExtra("note", bean.getNote());
                    intent.putExtra("create_time", bean.getCreate_time());
                    CourseNoteFragment.this.startActivity(intent);
                }
            }
        });
    }
    
    @Override
    protected void handleUiMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                List<CourseNoteBean> courseNoteBeans = (List<CourseNoteBean>)msg.obj;
                
                // pageIndex > 1 means this reply answers a load-more, so rows are appended. Page 1
                // replaces them, as on the first load or a refresh.
                if (pageIndex > 1) {
                    courseNoteAdapter.addData(courseNoteBeans);
                    pblv_course.loadMoreComplete();
                } else {
                    courseNoteAdapter.setData(courseNoteBeans);
                    pblv_course.refreshComplete();
                }
                // Example: page 2 of totalPageNum 3 gives false, so more can be loaded. Page 3 of
                // 3 gives true and stops further load-more.
                pblv_course.setHasNoContent(pageIndex < totalPageNum ? false : true);
                break;
            }
            case 0:{
                final String mgs = (String)msg.obj;
                if (pageIndex > 1) {
                    pblv_course.loadMoreComplete();
                    // Undoes the increment made in onGetMore, so the next pull asks for the same
                    // page again.
                    pageIndex--;
                } else {
                    pblv_course.refreshComplete();
                }
                pblv_course.setHasNoContent(pageIndex < totalPageNum ? false : true);
                // The worker always sets a text, either the server's message or a fallback, so the
                // toast shows on each failure.
                if (!TextUtils.isEmpty(mgs)) {
                    SToast.makeText(getActivity(), mgs, Toast.LENGTH_SHORT).show();
                }
            }
                break;
            
            default:
                break;
        }
    }
    
    @Override
    public void onRefresh() {
        pageIndex = 1;
        new GetNotesBeansTask().start();
    }
    
    @Override
    public void onGetMore() {
        // Incremented before the thread starts, because the thread reads pageIndex when it builds
        // its request.
        pageIndex++;
        new GetNotesBeansTask().start();
    }
    
    private class GetNotesBeansTask extends Thread {
        public void run() {
            
            CourseNoteTask task = new CourseNoteTask();
            // The page size is fixed at 10. Any failure yields null or a non-OK response, and both
            // are handled below.
            CourseNoteTask.CourseNoteResponse response = task.request(url, uid, lessonUid, trainUid,pageIndex, 10);
            
            Message msg = Message.obtain();
            if (response != null && response.isOk()) {
                List<CourseNoteBean> courseNoteBeans = response.getCourseNoteBeans();
                // Updated only on OK responses, so a failed request keeps the previous total.
                totalPageNum = response.getTotalPageNum();
                
                // An OK reply with a null or empty list is reported as what=0. It uses the
                // server's msg, or a fixed text when that msg is empty.
                if (courseNoteBeans != null && !courseNoteBeans.isEmpty()) {
                    msg.obj = courseNoteBeans;
                    msg.what = 1;
                    sendUiMessage(msg);
                } else {
                    msg.what = 0;
                    String msgInfo = response.getMsg();
                    if (TextUtils.isEmpty(msgInfo)) {
                        msgInfo = "没有笔记内容";
                    }
                    msg.obj = msgInfo;
                    sendUiMessage(msg);
                }
            } else {
                msg.what = 0;
                // A null response or a non-OK response uses the server's error text when it has
                // one, and otherwise a fixed failure text.
                msg.obj = (response != null && !TextUtils.isEmpty(response.getErrorMsg())) ? response
                        .getErrorMsg() : "获取课程笔记失败";
                sendUiMessage(msg);
            }
        };
    }
    
}
