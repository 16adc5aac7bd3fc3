/*
 * Shows a paged list of discovery service entries and photos, fetched on a worker thread and
 * applied on the handler's thread. onCreateView binds the pull list, starts a fetch of page one,
 * and wires pull-down refresh and pull-up load-more, each of which sets pageIndex and starts a new
 * ServiceInfoTask. The task requests pageIndex with a page size of 10, stores totalPageNum, and
 * sends a success or fail Message to mHandler. The handler replaces or appends adapter data
 * depending on whether pageIndex exceeds 1, ends the matching pull gesture, and flags that no more
 * content exists once pageIndex reaches totalPageNum.
 */
package com.brinovo.smartgate.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.adapter.DiscoveryCommonAdapter;
import com.brinovo.smartgate.entity.PhotoMessage;
import com.brinovo.smartgate.entity.ServiceInfoBean;
import com.brinovo.smartgate.network.httptask.DiscoveryServiceInfoTask;
import com.brinovo.smartgate.view.PullBothListView;
import com.brinovo.smartgate.widget.SToast;

import java.util.List;
import java.util.Map;

public class DiscoveryHomeFragment extends Fragment {
	private static final int MSG_WHAT_SUCCESS = 0;
	private static final int MSG_WHAT_FAIL = -1;

	private final int PAGE_HOME = 1;

	private PullBothListView pbv_discovery_content;
	private ListView mListView;
	private View pre_load;
	
	private DiscoveryCommonAdapter discoveryCommonAdapter = null;
	
	/**
	 * Stays -1 until a successful response, so any pageIndex of 1 or more counts as the last page
	 * before then.
	 */
	private int totalPageNum = -1;
	private int pageIndex = 1;

	/**
	 * Returns the same instance on every call, built lazily by the holder class on first access.
	 */
	public static DiscoveryHomeFragment getInstance(Bundle args) {

		return SingletonHolder.fragment;
	}

	private static class SingletonHolder {
		private static DiscoveryHomeFragment fragment = new DiscoveryHomeFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.discovery_common_fragment,
				container, false);
		initView(view);
		initData();
		initListener();
		return view;
	}

	private void initView(View view) {

		pre_load = view.findViewById(R.id.pre_load);
		pbv_discovery_content = (PullBothListView) view
				.findViewById(R.id.pbv_discovery_content);
		mListView = pbv_discovery_content.getListView();
		mListView.setDivider(null);
	}

	private void initData() {
		pre_load.setVisibility(View.VISIBLE);
		discoveryCommonAdapter = new DiscoveryCommonAdapter(getActivity(), PAGE_HOME);
		mListView.setAdapter(discoveryCommonAdapter);
		pbv_discovery_content.setFooterLineShow(false);
		
		// Starting from 1 makes the handler treat the first result as a replacement, not an
		// append.
		pageIndex = 1;
		new ServiceInfoTask().start();
	}

	private void initListener() {
		pbv_discovery_content
				.setOnPullDownListener(new PullBothListView.OnSlideListener() {

					@Override
					public void onRefresh() {
						pageIndex = 1;
						new ServiceInfoTask().start();
					}

					@Override
					public void onGetMore() {
						pageIndex++;
						new ServiceInfoTask().start();
					}
				});
	}

	private class ServiceInfoTask extends Thread {
		
		public ServiceInfoTask(){
			
		}
		@Override
		public void run() {

			// pageIndex is read when the thread runs, so it picks up whatever refresh or load-more
			// set just before start.
			DiscoveryServiceInfoTask.DiscoveryServiceInfoResponse serviceInfoResponse = new DiscoveryServiceInfoTask().request(pageIndex, 10, -1, null, "Y", null);
			Message msg = Message.obtain();
			// arg1 tells failure kinds apart: 1 means the call succeeded but returned no data, 0
			// means the call failed or returned null.
			if(serviceInfoResponse != null && serviceInfoResponse.isOk()){
				totalPageNum = serviceInfoResponse.getTotalPageNum();
				Map<String, Object> map = serviceInfoResponse.getMap();
				if (map != null && !map.isEmpty()) {
					msg.obj = map;
					msg.what = MSG_WHAT_SUCCESS;
					mHandler.sendMessage(msg);
				} else {
					msg.what = MSG_WHAT_FAIL;
					msg.arg1 = 1;
					String info = serviceInfoResponse.getMsg();
					if (TextUtils.isEmpty(info)) {
						info = "没有服务信息";
					}
					msg.obj = info;
					mHandler.sendMessage(msg);
				}
			}else {
				msg.what = MSG_WHAT_FAIL;
				msg.arg1 = 0;
				msg.obj = (serviceInfoResponse != null && !TextUtils.isEmpty(serviceInfoResponse.getErrorMsg())) ? serviceInfoResponse.getErrorMsg() : "获取服务信息失败";
				mHandler.sendMessage(msg);
			}
		}

	}

	/**
	 * No looper is passed, so messages run on the looper of the thread that constructed this
	 * fragment.
	 */
	private Handler mHandler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case MSG_WHAT_SUCCESS:
				pre_load.setVisibility(View.GONE);
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				@SuppressWarnings("unchecked")
				List<PhotoMessage> photoMessages = (List<PhotoMessage>) map
						.get("photoMessages");
				@SuppressWarnings("unchecked")
				List<ServiceInfoBean> serviceInfoBeans = (List<ServiceInfoBean>) map
						.get("serviceInfoBeans");

				// Above 1 means a load-more result, which appends; page 1 replaces the list.
				if (pageIndex > 1) {
					discoveryCommonAdapter
							.addData(photoMessages, serviceInfoBeans);
					pbv_discovery_content.loadMoreComplete();
				} else {
					discoveryCommonAdapter
							.setData(photoMessages, serviceInfoBeans);
					pbv_discovery_content.refreshComplete();
				}

				// Example: with totalPageNum 3, page 3 sets the flag, so no further load-more
				// happens.
				pbv_discovery_content.setHasNoContent((pageIndex >= totalPageNum) ? true
						: false);

				break;

			case MSG_WHAT_FAIL:
				pre_load.setVisibility(View.GONE);
				String info = (String) msg.obj;
				// An empty response clears shown items so stale entries are not left visible.
				if(msg.arg1 == 1){
					if (discoveryCommonAdapter != null) {
						discoveryCommonAdapter.setData(null, null);
					}
				}
				if (pageIndex > 1) {
					pbv_discovery_content.loadMoreComplete();
					// Rolls back the increment made in onGetMore, so the next pull retries the
					// same page, e.g. failed page 3 returns pageIndex to 2.
					pageIndex--;
				} else {
					pbv_discovery_content.refreshComplete();
				}
				pbv_discovery_content.setHasNoContent((pageIndex >= totalPageNum) ? true
						: false);
				// The fragment may be detached when the message arrives, leaving no context for
				// the toast.
				if(!TextUtils.isEmpty(info) && getActivity() != null){
					SToast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
				}
				break;

			}
		};
	};

}
