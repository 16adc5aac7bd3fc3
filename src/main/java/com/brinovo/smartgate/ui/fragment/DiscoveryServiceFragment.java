/*
 * Shows a paged list of service entries that a background thread fetches for the cached user. The
 * fetched entries are merged into the local database through SchoolDao. The list is then refilled
 * from every stored row. ServiceInfoTask runs the request off the main thread and reports to
 * mHandler with what codes -1 (failure or no data) or 0 (success). The handler updates the views
 * and the paging state. pageIndex, totalPageNum and userName are shared between the worker thread
 * and the handler. onCreateView must run before onStart, because the task's results need the views
 * and dao that it creates.
 */
package com.brinovo.smartgate.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.adapter.DiscoveryCommonAdapter;
import com.brinovo.smartgate.dao.SchoolDao;
import com.brinovo.smartgate.entity.ServiceInfoBean;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.network.httptask.DiscoveryServiceInfoTask;
import com.brinovo.smartgate.ui.activity.addServiceActivity;
import com.brinovo.smartgate.utils.VCache;
import com.brinovo.smartgate.view.PullBothListView;
import com.brinovo.smartgate.widget.SToast;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 服务Fragment
 */
public class DiscoveryServiceFragment extends Fragment implements View.OnClickListener {

	private static class SingletonHolder {
		private static DiscoveryServiceFragment fragment = new DiscoveryServiceFragment();
	}

	/**
	 * The bundle is not read: every call returns the single instance held by SingletonHolder,
	 * which is built when that holder class is first loaded.
	 */
	public static DiscoveryServiceFragment getInstance(Bundle bundle) {
		return SingletonHolder.fragment;
	}

	private final int PAGE_SERVICE = 2;
	private DiscoveryCommonAdapter discoveryCommonAdapter = null;
	/**
	 * Stays -1 until a successful response sets it, so before then pageIndex >= totalPageNum is
	 * true and the list reports no more content.
	 */
	private int totalPageNum = -1;
  private View pre_load;
	/** 第几页 **/
	private int pageIndex = 1;
	private PullBothListView pbv_discovery_content;
	private ListView mListView;
	private List<ServiceInfoBean> daoList;
	private SchoolDao schoolDao;

	private String userName;

	public DiscoveryServiceFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initView must come first, since initData and initListener use the views it looks up.
		View view = inflater.inflate(R.layout.discovery_common_fragment, container, false);
		initView(view);
		initData();
		initListener();
		return view;
	}

	private void initView(View view) {
		pre_load = view.findViewById(R.id.pre_load);
		pbv_discovery_content = (PullBothListView) view.findViewById(R.id.pbv_discovery_content);
		mListView = pbv_discovery_content.getListView();
		mListView.setDivider(null);
	}

	private void initData() {
		daoList = new LinkedList<ServiceInfoBean>();
		schoolDao = new SchoolDao(getActivity());
		VUser yunCacheUser = VCache.getYunCacheUser(getActivity());
		userName = yunCacheUser != null ? yunCacheUser.getUserName() : null;
		// The loading view stays visible until the handler hides it, which happens in each of its
		// branches.
		pre_load.setVisibility(View.VISIBLE);
		discoveryCommonAdapter = new DiscoveryCommonAdapter(getActivity(), PAGE_SERVICE);
		mListView.setAdapter(discoveryCommonAdapter);
		pbv_discovery_content.setHeaderEnable(false);
		pbv_discovery_content.setFooterLineShow(false);
		pageIndex = 1;
	}

	private void initListener() {
		pbv_discovery_content.setOnPullDownListener(new PullBothListView.OnSlideListener() {

      @Override
      public void onRefresh() {
        pageIndex = 1;
        new ServiceInfoTask().start();
      }

      @Override
      public void onGetMore() {
        // The page is advanced before the request; if the request fails, the handler steps it
        // back.
        pageIndex++;
        new ServiceInfoTask().start();
      }
    });
	}

  @Override
  public void onStart() {
    // Runs on every start, so coming back to the fragment fetches the current pageIndex again.
    new ServiceInfoTask().start();
    super.onStart();
  }

	/**
	 * Built on the thread that constructs the fragment, so handleMessage runs there; it is the
	 * only place the task's results touch views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// A failure carries no obj when the user name is empty, so no toast is shown then.
			case -1:
				pre_load.setVisibility(View.GONE);
				String warning = (String) msg.obj;
				if (!TextUtils.isEmpty(warning)) {
					if (getActivity() != null) {
						SToast.makeText(getActivity(), warning, Toast.LENGTH_SHORT).show();
					}
				}
				// Rollback example: loading page 3 fails, pageIndex goes back to 2, and the next
				// onGetMore asks for page 3 again.
				if (pageIndex > 1) {
					pbv_discovery_content.loadMoreComplete();
					pageIndex--;
				} else {
					pbv_discovery_content.refreshComplete();
				}
				pbv_discovery_content.setHasNoContent(pageIndex >= totalPageNum);
				if (discoveryCommonAdapter != null) {
					// Even after a failure, the list is refilled from rows already stored, so
					// earlier data stays on screen.
					daoList = schoolDao.findAll();
					discoveryCommonAdapter.setData(daoList);
				}
				break;
			case 1:
				pre_load.setVisibility(View.GONE);
				String noData = (String) msg.obj;
				if (discoveryCommonAdapter != null) {
					daoList = schoolDao.findAll();
					discoveryCommonAdapter.setData(daoList);
				}
				if (!TextUtils.isEmpty(noData)) {
					if (getActivity() != null) {
						if (daoList == null || daoList.size() == 0) {
							SToast.makeText(getActivity(), noData, Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
			case 0:

				@SuppressWarnings("unchecked")
				Map<String, Object> mMap = (Map<String, Object>) msg.obj;
				List<ServiceInfoBean> serviceInfoBeans = (List<ServiceInfoBean>) mMap.get("serviceInfoBeans");

				// Upsert keyed on the service URL; if one URL appears twice in a batch, the second
				// entry updates the row the first one inserted.
				for (ServiceInfoBean serviceInfoBean : serviceInfoBeans) {
					boolean isExit = schoolDao.find(serviceInfoBean.getServiceUrl());
					if (!isExit) {// 不存在，插入
						schoolDao.addServiceInfo(serviceInfoBean); // 存入或者更新数据库
					} else {
						schoolDao.update(serviceInfoBean.getServiceUrl(), serviceInfoBean.getCommany_name(), serviceInfoBean.getAccount(), serviceInfoBean.getPassword(), serviceInfoBean.getNum(),
								serviceInfoBean.getService_users(), serviceInfoBean.getIsRelate2User());// 存在，更新
					}
				}

				// The whole table is shown, not just this page, so loaded pages build up in the
				// list through the database.
				serviceInfoBeans = schoolDao.findAll();
				if (pageIndex > 1) {
					discoveryCommonAdapter.setData(serviceInfoBeans);
					pbv_discovery_content.loadMoreComplete();
				} else {
					discoveryCommonAdapter.setData(serviceInfoBeans);
					pbv_discovery_content.refreshComplete();
				}
				pbv_discovery_content.setHasNoContent(pageIndex >= totalPageNum);
				pre_load.setVisibility(View.GONE);
				break;
			}
		};
	};

	private class ServiceInfoTask extends Thread {

		@Override
		public void run() {
			Message msg = Message.obtain();
			FragmentActivity activity = getActivity();
			VUser cacheUser = activity != null ? VCache.getYunCacheUser(activity) : null;
			// Re-read from the cache on each run, so a change of user takes effect on the next
			// request.
			userName = cacheUser != null ? cacheUser.getUserName() : null;
			if (TextUtils.isEmpty(userName)) {
				msg.what = -1;
				mHandler.sendMessage(msg);
				return;
			}

			DiscoveryServiceInfoTask d = new DiscoveryServiceInfoTask();
			DiscoveryServiceInfoTask.DiscoveryServiceInfoResponse discoveryServiceInfoResponse = d.request(pageIndex, 50, -1, userName, "N",null);
			if (discoveryServiceInfoResponse == null || !discoveryServiceInfoResponse.isOk()) {// 网络返回错误
				msg.what = -1;
				msg.arg1 = 0;
				
				// Uses the response's own error text when it is non-empty, or the fixed failure
				// text when the response is null or has none.
				msg.obj = discoveryServiceInfoResponse != null ? !TextUtils.isEmpty(discoveryServiceInfoResponse.getErrorMsg()) ? discoveryServiceInfoResponse.getErrorMsg() : "获取服务信息失败"
						: "获取服务信息失败";
				mHandler.sendMessage(msg);
				return;
			}

			// Written on the worker thread before the message is sent, so the handler sees the new
			// total when it checks for more content.
			totalPageNum = discoveryServiceInfoResponse.getTotalPageNum();
			Map<String, Object> serviceInfo = null;
			serviceInfo = discoveryServiceInfoResponse.getMap();
			// A successful response with a null or empty map is treated as a failure, showing the
			// server message or a default no-data text.
			if (serviceInfo == null || serviceInfo.isEmpty()) {
				msg.what = -1;
				msg.arg1 = 1;
				String okMsg = discoveryServiceInfoResponse.getMsg();
				if (TextUtils.isEmpty(okMsg)) {
					okMsg = "没有服务信息";
				}
				msg.obj = okMsg;
				mHandler.sendMessage(msg);
				return;
			}
			// Case 0 of the handler reads a List<ServiceInfoBean> from the key "serviceInfoBeans"
			// of this map.
			msg.obj = serviceInfo;
			msg.what = 0;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the add-service screen for clicks on the view with id tv_addservice; other ids are
		// ignored.
		case R.id.tv_addservice:
			startActivity(new Intent(getActivity(), addServiceActivity.class));
			break;

		default:
			break;
		}
	}

}
