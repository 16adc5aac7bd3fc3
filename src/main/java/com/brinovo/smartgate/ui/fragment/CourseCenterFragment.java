/*
 * Shows a paged, pull-to-refresh list of courses that can be narrowed by a folder picked from a
 * navigation grid and a drop-down folder panel, and lets the user choose a course. Each network
 * call runs on its own short-lived thread (GetFolderTask, GetCourseTask, ChooseCourseTask). These
 * threads read the shared fields url, uid, pageIndex, curFolderUid and condition, then hand a
 * Message to sendUiMessage. handleUiMessage switches on its what code: 0 means folders loaded, 1 a
 * course page loaded, -1 a failure or empty result, 2 a filter change and 3 a successful choice.
 * onCreateView must run initView before initData, because initData sets adapters on the lists that
 * initView finds; the broadcast receiver registered in initData is unregistered in onDestroyView.
 */
package com.brinovo.smartgate.ui.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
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
import com.brinovo.smartgate.adapter.CourseCenterAdapter;
import com.brinovo.smartgate.adapter.CourseFoldNaviAdapter;
import com.brinovo.smartgate.adapter.CourseFolderAdapter1;
import com.brinovo.smartgate.entity.CourseCenterBean;
import com.brinovo.smartgate.entity.CourseFolderBean;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.framework.common.base.BaseFragment;
import com.brinovo.smartgate.network.httptask.CourseCenterTask;
import com.brinovo.smartgate.network.httptask.CourseChooseTask;
import com.brinovo.smartgate.network.httptask.CourseFolderTask1;
import com.brinovo.smartgate.utils.CommonUtil;
import com.brinovo.smartgate.utils.VCache;
import com.brinovo.smartgate.view.PullBothListView;
import com.brinovo.smartgate.widget.SToast;

import java.util.List;

public class CourseCenterFragment extends BaseFragment implements PullBothListView.OnSlideListener, View.OnClickListener {
    /**
     * The one shared instance that getInstance hands out; it stays null until the first call.
     */
    private static CourseCenterFragment courseCenterFragment = null;
    private LinearLayout ll_folder;
    private PullBothListView pblv_course;
    private PullBothListView pblv_folder;
    private ListView mLVCourse;
    private ListView mLVFolder;
    private CourseCenterAdapter courseCenterAdapter;
    private CourseFolderAdapter1 courseFolderAdapter1;
    private CourseFoldNaviAdapter courseFoldNaviAdapter;
    private GridView gv_course_navi;
    private List<CourseFolderBean> courseFolderList;
    private FilterReceiver receiver;
    private String url;
    private String uid;
    private int[] screenWandHs;
    private ProgressDialog mDialog;
    /**
     * The 1-based course page the next GetCourseTask requests. Refresh, filter and folder changes
     * reset it to 1, and onGetMore raises it before loading.
     */
    private int pageIndex = 1;
    /**
     * The page count from the last successful course response, or -1 before one arrives; with -1,
     * pageIndex >= totalPageNum holds, so the list is marked as having no more content.
     */
    private int totalPageNum = -1;
    /**
     * The folder sent with each course request; null, as set in initData, means no folder filter.
     */
    private String curFolderUid;
    /**
     * The grid position highlighted while the folder panel is open; changeData may replace it when
     * the user drills into a folder.
     */
    private int selectFolderIndex;
    /**
     * The search condition from the last courseCenterSearch broadcast, sent with every course
     * request and cleared in onDestroyView.
     */
    private String condition;
    private LinearLayout ll_all_course;
    /**
     * The grid position of the folder whose courses are listed; the highlight goes back here
     * whenever the panel closes without a new pick.
     */
    private int curFolderIndex;
    /**
     * Creates the instance inside a lock on the class only when none exists yet, so every later
     * call returns the same fragment and its fields.
     */
    public static CourseCenterFragment getInstance() {
        if (courseCenterFragment == null) {
            synchronized (CourseCenterFragment.class) {
                if (courseCenterFragment == null) {
                    courseCenterFragment = new CourseCenterFragment();
                }
            }
        }

        return courseCenterFragment;
    }

    @Override
    protected void handleUiMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // The folder panel's data is replaced as a whole, not appended.
                courseFolderList = (List<CourseFolderBean>) msg.obj;
                courseFolderAdapter1.setData(courseFolderList);
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                break;
            case 1:

                List<CourseCenterBean> courseCenterBeans = (List<CourseCenterBean>) msg.obj;
                // pageIndex > 1 means this reply answers onGetMore, so the rows are appended. Page
                // 1 comes from the first load, a refresh or a filter change, and replaces the
                // rows.
                if (pageIndex > 1) {
                    pblv_course.loadMoreComplete();
                    courseCenterAdapter.addData(courseCenterBeans);
                } else {
                    courseCenterAdapter.setData(courseCenterBeans);
                    pblv_course.refreshComplete();
                }
                // Example: with totalPageNum 3, pageIndex 3 turns off further loading, while
                // pageIndex 2 keeps it on.
                pblv_course.setHasNoContent(pageIndex >= totalPageNum);

                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                break;
            case -1:
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                if (pageIndex > 1) {
                    pblv_course.loadMoreComplete();
                    // arg2 == 1 marks a failed course request; stepping pageIndex back lets the
                    // next pull ask for the same page again. An empty page leaves arg2 at 0, so
                    // the index stays.
                    if (msg.arg2 == 1) {
                        pageIndex--;
                    }
                } else {
                    pblv_course.refreshComplete();
                }

                // arg1 picks which list an error clears: 1 is an empty course result, 2 is an
                // empty folder result, and 0, as ChooseCourseTask sends, clears neither.
                if (msg.arg1 == 1) {
                    courseCenterAdapter.setData(null);
                } else if (msg.arg1 == 2) {
                    courseFolderAdapter1.setData(null);
                }

                pblv_course.setHasNoContent(pageIndex >= totalPageNum);

                String warning = (String) msg.obj;
                // getActivity can be null once the fragment is detached, and the toast is skipped
                // then.
                if (!TextUtils.isEmpty(warning) && getActivity() != null) {
                    SToast.makeText(getActivity(), warning, Toast.LENGTH_SHORT).show();
                }
                break;
            case 2://过滤搜索
                // A new filter starts again from the first page, so its results replace the
                // current rows.
                pageIndex = 1;
                new GetCourseTask().start();
                break;
            case 3://选课成功
                Bundle bundle = msg.getData();
                if (bundle != null && courseCenterAdapter != null) {
                    String message = bundle.getString("message");
                    String lessonUid = bundle.getString("lessonUid");
                    String elective_lessonStatus = bundle.getString("elective_lessonStatus");
                    SToast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    // Updates the chosen lesson's row with the status the server returned, without
                    // reloading the list.
                    courseCenterAdapter.updatechooseStatus(lessonUid, elective_lessonStatus);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.course_center_fragment, container, false);
        initView(view);
        initData();
        initListener();
        return view;
    }

    private void initView(View view) {
        gv_course_navi = (GridView) view.findViewById(R.id.gv_course_navi);
        pblv_course = (PullBothListView) view.findViewById(R.id.pblv_course);
        ll_folder = (LinearLayout) view.findViewById(R.id.ll_folder);
        pblv_folder = (PullBothListView) view.findViewById(R.id.pblv_folder);
        ll_all_course = (LinearLayout) view.findViewById(R.id.ll_all_course);

        mLVCourse = pblv_course.getListView();
        mLVFolder = pblv_folder.getListView();
    }

    private void initData() {
        //注册广播接收类
        receiver = new FilterReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("courseCenterSearch");
        // The receiver is registered here and unregistered in onDestroyView, so it lives only as
        // long as this view.
        getActivity().registerReceiver(receiver, filter);

        // The server address and user id come from the cached user, and every worker thread reads
        // them.
        VUser user = VCache.getCacheUser(getActivity());
        url = user.getServiceUrl();
        uid = user.getUid();
        screenWandHs = CommonUtil.getScreenWandH(getActivity());

        //初始化折叠列表
        courseFolderAdapter1 = new CourseFolderAdapter1(getActivity());
        mLVFolder.setAdapter(courseFolderAdapter1);

        courseCenterAdapter = new CourseCenterAdapter(getActivity(), chooseCourse);
        mLVCourse.setAdapter(courseCenterAdapter);

        courseFoldNaviAdapter = new CourseFoldNaviAdapter(getActivity());
        gv_course_navi.setAdapter(courseFoldNaviAdapter);
        mLVFolder.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The first load asks for page 1 with no folder filter.
        pageIndex = 1;
        curFolderUid = null;
        new GetCourseTask().start();


    }

    private void initListener() {
        ll_all_course.setOnClickListener(this);
        pblv_folder.setOnPullDownListener(this);
        pblv_course.setOnPullDownListener(this);
        // Only the course list pages; the folder panel has its pull header and load-more footer
        // turned off.
        pblv_folder.setHeaderEnable(false);
        pblv_folder.setFooterEnable(false, false);
        gv_course_navi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CourseFolderBean itemAtPosition = (CourseFolderBean) parent.getItemAtPosition(position);
                // A grid entry with children, or the first entry, opens the panel and loads that
                // folder's children. Any other entry only closes an open panel and moves the
                // highlight back to curFolderIndex.
                if ("Y".equals(itemAtPosition.getHas_child())) { // 有子目录
                    ll_folder.setVisibility(View.VISIBLE);
                    new GetFolderTask(itemAtPosition.getFolder_uid()).start();
                    selectFolderIndex = position;
                    courseFoldNaviAdapter.setSelected(selectFolderIndex);
                } else {
                    if (position == 0) {
                        ll_folder.setVisibility(View.VISIBLE);
                        new GetFolderTask(itemAtPosition.getFolder_uid()).start();
                        selectFolderIndex = position;
                        courseFoldNaviAdapter.setSelected(selectFolderIndex);
                    } else {
                        if (ll_folder.getVisibility() == View.VISIBLE) {
                            ll_folder.setVisibility(View.GONE);
                            courseFoldNaviAdapter.setSelected(curFolderIndex);
                        }
                    }
                }
            }
        });
        mLVFolder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ll_all_course.setVisibility(View.GONE);
                gv_course_navi.setVisibility(View.VISIBLE);
                CourseFolderBean itemAtPosition = (CourseFolderBean) parent.getItemAtPosition(position);
                String folder_uid = itemAtPosition.getFolder_uid();
                // Passes the picked folder and its list position to the grid adapter, and keeps
                // the index it returns as the new selection.
                selectFolderIndex = courseFoldNaviAdapter.changeData(selectFolderIndex, position, itemAtPosition);
                // A folder with children drills further and keeps the panel open. A leaf folder
                // becomes the course filter: the last grid position, getCount() - 1, is recorded
                // as the current folder, and the first page of its courses loads.
                if ("Y".equals(itemAtPosition.getHas_child())) {// 有子目录
                    new GetFolderTask(folder_uid).start();
                } else {
                    pageIndex = 1;
                    curFolderUid = folder_uid;
                    curFolderIndex = courseFoldNaviAdapter.getCount() - 1;
                    new GetCourseTask().start();
                    ll_folder.setVisibility(View.GONE);
                }
            }
        });

        // Tapping the panel itself closes it and moves the highlight back to the folder being
        // listed.
        ll_folder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ll_folder.getVisibility() == View.VISIBLE) {
                    ll_folder.setVisibility(View.GONE);
                    courseFoldNaviAdapter.setSelected(curFolderIndex);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // A pull-down reloads page 1 and keeps the current folder and condition.
        pageIndex = 1;
        new GetCourseTask().start();
    }

    @Override
    public void onGetMore() {
        // The index is raised before the request; if the request fails, handleUiMessage rolls it
        // back through arg2.
        pageIndex++;
        new GetCourseTask().start();
    }


    @Override
    public void onDestroyView() {
        if (receiver != null) {
            // Setting the field to null means a second call does not unregister the receiver
            // again.
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }

        // getInstance reuses one fragment, so clearing the filter lets a recreated view start
        // unfiltered.
        condition = null;
        super.onDestroyView();
    }

    /**
     * Returns true when closing the open folder panel used up the back action, and false when the
     * panel was already hidden.
     */
    public boolean backToPrev() {
        boolean result = false;
        if (ll_folder.getVisibility() == View.VISIBLE) {
            ll_folder.setVisibility(View.GONE);
            courseFoldNaviAdapter.setSelected(curFolderIndex);
            result = true;
        }
        return result;
    }

    /**
     * Builds one cancelable spinner dialog on first use and shows it only if it is not already
     * showing.
     */
    private synchronized void dialogShow() {
        if (mDialog == null) {
            mDialog = new ProgressDialog(getActivity());
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setMessage("加载中，请稍候...");
            mDialog.setIndeterminate(false);
            mDialog.setCancelable(true);
        }

        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_all_course:
                // The all-courses header toggles the panel. Opening it loads the top-level folders
                // with an empty folder uid and highlights grid position 0.
                if (ll_folder.getVisibility() == View.VISIBLE) {
                    ll_folder.setVisibility(View.GONE);
                } else {
                    ll_folder.setVisibility(View.VISIBLE);
                    new GetFolderTask("").start();
                    selectFolderIndex = 0;
                    courseFoldNaviAdapter.setSelected(selectFolderIndex);
                }


                break;
        }
    }

    /**
     * Requests the children of folderUid on its own thread. With a non-empty list it sends code 0;
     * otherwise it sends -1 with the server's message or a fallback. Only the empty case sets arg1
     * = 2, so the folder panel is cleared.
     */
    private class GetFolderTask extends Thread {
        private String folderUid;

        private GetFolderTask(String folderUid) {
            this.folderUid = folderUid;
        }

        @Override
        public void run() {
            CourseFolderTask1.CourseFolderResponse response = new CourseFolderTask1().request(url, uid, folderUid);
            Message msg = Message.obtain();
            if (response == null || !response.isOk()) {
                msg.what = -1;
                msg.obj = response == null || TextUtils.isEmpty(response.getErrorMsg()) ? "获取选课分类失败" : response.getErrorMsg();

                sendUiMessage(msg);
                return;
            }

            List<CourseFolderBean> courseFolderBeans = response.getCourseFolderBeans();
            if (courseFolderBeans != null && !courseFolderBeans.isEmpty()) {
                msg.obj = courseFolderBeans;
                msg.what = 0;
                sendUiMessage(msg);
            } else {
                msg.what = -1;
                String message = response.getMsg();
                if (TextUtils.isEmpty(message)) {
                    message = "没有课程数据";
                }
                msg.obj = message;
                msg.arg1 = 2;
                sendUiMessage(msg);
            }
        }
    }

    /**
     * Requests 10 rows of page pageIndex, reading pageIndex, curFolderUid and condition when the
     * thread runs, not when it is created. A failure sends -1 with arg2 = 1 so the page is rolled
     * back. On success, totalPageNum is stored before the reply is sent, then code 1 carries the
     * rows, or -1 with arg1 = 1 reports an empty page.
     */
    private class GetCourseTask extends Thread {
        @Override
        public void run() {
            CourseCenterTask.CourseCenterResponse response = new CourseCenterTask()
                    .request(url, uid, pageIndex, 10, curFolderUid, condition);
            Message msg = Message.obtain();
            if (response == null || !response.isOk()) {
                msg.what = -1;
                msg.obj = response == null || TextUtils.isEmpty(response.getErrorMsg()) ? "获取选课列表失败" : response.getErrorMsg();
                msg.arg2 = 1;
                sendUiMessage(msg);
                return;
            }

            totalPageNum = response.getTotalPageNum();
            List<CourseCenterBean> courseCenterBeans = response.getCourseCenterBeans();
            if (courseCenterBeans != null && !courseCenterBeans.isEmpty()) {
                msg.obj = courseCenterBeans;
                msg.what = 1;
                sendUiMessage(msg);
            } else {
                msg.what = -1;
                String message = response.getMsg();
                if (TextUtils.isEmpty(message)) {
                    message = "没有课程数据";
                }
                msg.obj = message;
                msg.arg1 = 1;
                sendUiMessage(msg);
            }
        }
    }

    /**
     * This callback is given to the course adapter, and each choice starts its own
     * ChooseCourseTask with that row's flags.
     */
    private CourseCenterAdapter.IChooseCourse chooseCourse = new CourseCenterAdapter.IChooseCourse() {
        @Override
        public void choose(String lessonUid, String isAllowElective, String isAllowApprove, String hasGrade) {
            new ChooseCourseTask(lessonUid, isAllowElective, isAllowApprove, hasGrade).start();
        }
    };

    /**
     * Sends a course choice. On success it sends code 3 with a bundle holding the server message,
     * lesson uid and new status; otherwise it sends -1 with arg1 = 0, so neither list is cleared.
     */
    private class ChooseCourseTask extends Thread {
        private String lessonUid;
        private String isAllowElective;
        private String isAllowApprove;
        private String hasGrade;

        public ChooseCourseTask(String lessonUid, String isAllowElective, String isAllowApprove, String hasGrade) {
            this.lessonUid = lessonUid;
            this.isAllowElective = isAllowElective;
            this.isAllowApprove = isAllowApprove;
            this.hasGrade = hasGrade;
        }

        @Override
        public void run() {
            CourseChooseTask.CourseChooseResponse response = new CourseChooseTask().request(url,
                    uid,
                    lessonUid,
                    isAllowElective,
                    isAllowApprove,
                    hasGrade);
            Message msg = Message.obtain();
            if (response == null) {
                msg.what = -1;
                msg.arg1 = 0;
                msg.obj = "选课失败";
                sendUiMessage(msg);
                return;
            }

            if (response.isOk()) {
                Bundle bundle = new Bundle();
                bundle.putString("message", response.getMsg());
                bundle.putString("lessonUid", response.getLesson_Uid());
                bundle.putString("elective_lessonStatus", response.getElective_lessonStatus());
                msg.what = 3;
                msg.setData(bundle);
                sendUiMessage(msg);
            } else {
                msg.what = -1;
                msg.arg1 = 0;
                String errorMsg = response == null ? "" : response.getErrorMsg();
                msg.obj = TextUtils.isEmpty(errorMsg) ? "选课失败" : errorMsg;
                sendUiMessage(msg);
            }
        }
    }

    /**
     * 广播接收类
     */
    private class FilterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The condition is stored before code 2 is posted, so the reload that code 2 starts
            // picks it up.
            if ("courseCenterSearch".equals(intent.getAction())) {
                // 根据广播去过滤条件过滤
                condition = intent.getStringExtra("condition");
                sendEmptyUiMessage(2);
            }
        }
    }
}
