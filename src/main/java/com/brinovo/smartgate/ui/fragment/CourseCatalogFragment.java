/*
 * Shows a lesson's courseware list in a pull list whose pull-down and load-more are both turned
 * off. On creation it reads the cached user and the fragment arguments, deletes the lesson's
 * cached info file when a network is available, and starts a worker thread. That thread fetches
 * courseware from either a local server or the cloud, chosen by a stored preference, and posts the
 * result back with sendUiMessage. handleUiMessage then shows a toast for what 0, or builds the
 * adapter for what 1.
 */
package com.brinovo.smartgate.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.brinovo.smartgate.GlobalParams;
import com.brinovo.smartgate.R;
import com.brinovo.smartgate.adapter.CoursewareListAdapter1;
import com.brinovo.smartgate.entity.CoursewareBean;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.framework.common.base.BaseFragment;
import com.brinovo.smartgate.imagedownload.utils.NetWorkUtil;
import com.brinovo.smartgate.network.httptask.CourseLocalServerHttpTask;
import com.brinovo.smartgate.network.httptask.CoursePlayerArgsTask;
import com.brinovo.smartgate.network.httptask.GetCoursewareTask;
import com.brinovo.smartgate.utils.VCache;
import com.brinovo.smartgate.view.PullBothListView;
import com.brinovo.smartgate.widget.SToast;

import java.util.List;

public class CourseCatalogFragment extends BaseFragment implements PullBothListView.OnSlideListener{

	private PullBothListView pblv_course;

	/**
	 * When typeCode is non-zero, an empty or null value here picks adapter mode 2 instead of 1.
	 */
	public	String trainUid;
	/**
	 * 课程UID
	 */
	private String lessonUid;
	private ListView mListView;
	private String url;
	private String uid;
	private int typeCode;
	
	private CoursewareListAdapter1 coursewareListAdapter;
	
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.course_common_fragment, container, false);
		// initView runs first so that mListView exists before the worker thread started in
		// initData can post a list.
		initView(view);
		initData();
		initListener();
		return view;
	}

	private void initView(final View view) {
		pblv_course = (PullBothListView) view.findViewById(R.id.pblv_course);
		mListView = pblv_course.getListView();
		mListView.setSelector(android.R.color.transparent);
		mListView.setDividerHeight(0);
	}

	private void initData() {
		
		final VUser user = VCache.getCacheUser(getActivity());
		url = user.getServiceUrl();
		uid = user.getUid();
		final Bundle bundle = getArguments();
		// getArguments must be non-null. A missing "typeCode" reads as 0, which selects adapter
		// mode 0.
		typeCode = bundle.getInt("typeCode");
		lessonUid = bundle.getString("lessonUid");
		trainUid = bundle.getString("trainUid");
		// The cached lesson info file is deleted only when online, so offline use keeps the cached
		// copy.
		if (NetWorkUtil.isNetworkAvailable(getActivity())) {
			final String dir = GlobalParams.dir_app + "/"
					+ VCache.getCacheUser(getActivity()).getUid() + "/info/"
					+ lessonUid + ".info";
			VCache.cleanLearnFileCache(dir);
		}
		//获取课件
		new GetCoursewareBeansTask().start();
	}

	/**
	 * 初始化事件
	 */
	private void initListener() {
		pblv_course.setOnPullDownListener(this);
		//禁止下拉刷新和没有更多刷新
		pblv_course.setHeaderEnable(false);
		pblv_course.setFooterEnable(false, false);
	}

	@Override
	protected void handleUiMessage(final Message msg) {
		switch (msg.what) {
		case 0:// 加载课程错误
			final String warning = (String) msg.obj;
			if (!TextUtils.isEmpty(warning))
				SToast.makeText(getActivity(), warning, Toast.LENGTH_SHORT)
						.show();
			break;
		case 1: {
			final List<CoursewareBean> coursewareBeans = (List<CoursewareBean>) msg.obj;
			// Mode mapping: typeCode 0 gives 0; typeCode 3 with trainUid "" gives 2; typeCode 3
			// with a non-empty trainUid gives 1. Each list that arrives replaces the adapter.
			coursewareListAdapter = new CoursewareListAdapter1(getActivity(),
					typeCode ==0?0:TextUtils.isEmpty(trainUid)? 2:1, coursewareBeans, lessonUid, trainUid);
			mListView.setAdapter(coursewareListAdapter);
		}
			break;
		}
	}

	/**
	 * Left empty because initListener disables the header and footer, so no pull reaches these
	 * callbacks.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onGetMore() {
	}
	
	private class GetCoursewareBeansTask extends Thread{
		
		@SuppressWarnings("static-access")
		@Override
		public void run() {
			final SharedPreferences pref = getActivity().getSharedPreferences("volvo_prefence",
					Context.MODE_PRIVATE);
			// With the default of true, the local server path is taken unless the preference was
			// stored as false.
			final boolean useLocalServer = pref.getBoolean("use_local_server", true);
			if(useLocalServer){//本地课程
				final CoursePlayerArgsTask playerArgsTask = new CoursePlayerArgsTask();
				final CoursePlayerArgsTask.CoursePlayerArgsResponse playerArgsResponse = playerArgsTask.request(url,
						uid,lessonUid, trainUid);
				// In this branch every path fills this one Message and sends it once.
				final Message msg = Message.obtain();
				// A null or not-ok response falls to the else branch, which shows the response's
				// error text when present or the default network message.
				if(null !=playerArgsResponse && playerArgsResponse.isOk()){
					final String smartArgs = playerArgsResponse.getSmartArgs();
					if(!TextUtils.isEmpty(smartArgs)){
						final List<CoursewareBean> coursewareBeans = CourseLocalServerHttpTask.getCoursewareBeans(getActivity(),smartArgs);
						if(coursewareBeans != null && !coursewareBeans.isEmpty()){
							msg.what = 1;
							msg.obj = coursewareBeans;
							sendUiMessage(msg);
						}else{
							msg.what = 0;
							msg.obj = "课件获取失败，请检查客户端与服务器之间的网络是否通畅。";
							sendUiMessage(msg);
						}
					}else{
						msg.what = 0;
						// When the player args are empty, the default text is used if getErrorMsg
						// is empty; otherwise getMsg supplies the text.
						msg.obj = TextUtils.isEmpty(playerArgsResponse.getErrorMsg()) ? "课件获取失败，请检查客户端与服务器之间的网络是否通畅。" : playerArgsResponse.getMsg();
						sendUiMessage(msg);
					}
				}else{
					msg.what = 0;
					msg.obj = playerArgsResponse != null && !TextUtils.isEmpty(playerArgsResponse.getErrorMsg())?playerArgsResponse.getErrorMsg() : "课件获取失败，请检查客户端与服务器之间的网络是否通畅。";
					sendUiMessage(msg);
				}
			} else{//云
				final GetCoursewareTask task = new GetCoursewareTask();
				final GetCoursewareTask.CoursewareResponse cresponse = task.request(url, uid, lessonUid,
						 trainUid);
				final Message msg = Message.obtain();
				// A null cloud response sends no message, so the list stays unset and no toast
				// appears.
				if (null != cresponse) {
					final List<CoursewareBean> coursewareBeans = cresponse.getCoursewareBeans();
					if (!(coursewareBeans == null || coursewareBeans.isEmpty())) {
						msg.what = 1;
						msg.obj = coursewareBeans;
						sendUiMessage(msg);
					} else {
						msg.what = 0;
						msg.obj = "课件获取失败，请检查客户端与服务器之间的网络是否通畅。";
						sendUiMessage(msg);
					}
				}
			}
		}
	} 
}
