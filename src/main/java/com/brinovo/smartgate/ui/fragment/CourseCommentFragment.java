/*
 * Shows the comments for one lesson in a paged, pull-to-refresh list; the lesson comes from the
 * lessonUid argument. Each load runs GetCourseCommentTask on its own thread, which reads pageIndex
 * and lessonUid and posts code 1 with comments or code 0 with a message. handleUiMessage appends
 * or replaces rows depending on whether pageIndex is past 1. initView must run before initData,
 * which sets the adapter on the list found there.
 */
package com.brinovo.smartgate.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.adapter.CourseDetailCommentAdapter;
import com.brinovo.smartgate.entity.CourseComment;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.framework.common.base.BaseFragment;
import com.brinovo.smartgate.network.httptask.CourseCommentTask;
import com.brinovo.smartgate.utils.VCache;
import com.brinovo.smartgate.view.PullBothListView;
import com.brinovo.smartgate.widget.SToast;

import java.util.List;

/**
 * 课程详情的评论
 */
public class CourseCommentFragment extends BaseFragment implements PullBothListView.OnSlideListener {
    private PullBothListView pblv_course;
    private ListView mListView;
    private CourseDetailCommentAdapter courseDetailCommentAdapter;
    private String uid;
    private String url;
    /**
     * -1 until the first successful response, which keeps the list marked as having no more
     * content.
     */
    private int totalPageNum = -1;
    /**
     * The 1-based page to request next; initData and onRefresh set it to 1.
     */
    private int pageIndex;
    private String lessonUid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.course_common_fragment, container, false);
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

        Bundle arguments = getArguments();
        // The fragment must be created with arguments that hold lessonUid.
        lessonUid = arguments.getString("lessonUid");

        courseDetailCommentAdapter = new CourseDetailCommentAdapter(getActivity(), true);
        mListView.setAdapter(courseDetailCommentAdapter);

        pageIndex = 1;
        new GetCourseCommentTask().start();
    }

    private void initListener() {
        pblv_course.setOnPullDownListener(this);
    }

    @Override
    protected void handleUiMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // Code 0 covers both a failed request and an empty page. On a load-more it undoes
                // onGetMore's increment, so the same page is asked for next time.
                if (pageIndex > 1) {
                    pblv_course.loadMoreComplete();
                    pageIndex--;
                } else {
                    pblv_course.refreshComplete();
                }
                // Example: with totalPageNum 2, an empty request for page 3 drops pageIndex to 2,
                // and 2 >= 2 turns off load-more.
                pblv_course.setHasNoContent(pageIndex >= totalPageNum);

                String warning = (String) msg.obj;
                if (!TextUtils.isEmpty(warning)) {
                    SToast.makeText(getActivity(), warning, Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
                List<CourseComment> courseComments = (List<CourseComment>) msg.obj;
                if (pageIndex > 1) {
                    courseDetailCommentAdapter.addData(courseComments);
                    pblv_course.loadMoreComplete();
                } else {
                    courseDetailCommentAdapter.setData(courseComments);
                    pblv_course.refreshComplete();
                }

                pblv_course.setHasNoContent(pageIndex >= totalPageNum);
                break;
        }
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        new GetCourseCommentTask().start();
    }

    @Override
    public void onGetMore() {
        // The index is raised before the request, and case 0 in handleUiMessage rolls it back if
        // nothing comes.
        pageIndex++;
        new GetCourseCommentTask().start();
    }

    private class GetCourseCommentTask extends Thread {
        @Override
        public void run() {
            // Asks for 10 comments per page.
            CourseCommentTask.CourseCommentResponse response = new CourseCommentTask()
                    .request(url, uid, lessonUid, pageIndex, 10);
            Message msg = Message.obtain();
            if (response == null || !response.isOk()) {
                msg.what = 0;
                msg.obj = response == null || TextUtils.isEmpty(response.getErrorMsg()) ? "获取课程评论失败" : response.getErrorMsg();
                sendUiMessage(msg);
                return;
            }

            // Stored before the reply is posted, so handleUiMessage compares against the new
            // count.
            totalPageNum = response.getTotalPageNum();
            List<CourseComment> courseComments = response.getCourseComments();
            if (courseComments == null || courseComments.isEmpty()) {
                msg.what = 0;
                String errorMsg = response.getMsg();
                msg.obj = TextUtils.isEmpty(errorMsg) ? "没评论内容" : errorMsg;
                sendUiMessage(msg);
                return;
            }

            msg.what = 1;
            msg.obj = courseComments;
            sendUiMessage(msg);
        }
    }
}
