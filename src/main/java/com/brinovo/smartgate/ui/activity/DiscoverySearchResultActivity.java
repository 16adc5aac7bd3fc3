/*
 * Shows the search results for the "condition" string passed in the launching intent, fetching
 * them one page at a time on a worker thread and handing each outcome to a main-thread Handler.
 * onCreate looks up the views, starts the first page request and then wires pull-to-refresh and
 * load-more, which reset or advance pageIndex before starting a new request. The worker thread and
 * the handler share pageIndex and totalPageNum. The handler uses them to choose between replacing
 * and appending the list, to step a failed page back, and to decide when no more pages remain.
 */
package com.brinovo.smartgate.ui.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.adapter.DiscoveryCommonAdapter;
import com.brinovo.smartgate.entity.ServiceInfoBean;
import com.brinovo.smartgate.network.httptask.DiscoveryServiceInfoTask;
import com.brinovo.smartgate.network.httptask.DiscoveryServiceInfoTask.DiscoveryServiceInfoResponse;
import com.brinovo.smartgate.view.PullBothListView;
import com.brinovo.smartgate.view.PullBothListView.OnSlideListener;
import com.brinovo.smartgate.widget.SToast;

import java.util.List;
import java.util.Map;

public class DiscoverySearchResultActivity extends FragmentActivity {
	private final int PAGE_HOME = 1;
	private String condition;
	private PullBothListView pbv_discovery_content;
	private ListView mListView;
	private DiscoveryCommonAdapter discoveryCommonAdapter = null;
	/**
	 * Stays -1 until the first successful response, so a failed first load still yields 1 >= -1
	 * and marks the list as having no more content.
	 */
	private int totalPageNum = -1;
	/**
	 * Counts from 1. Page 1 makes the handler replace the adapter data, and any later page makes
	 * it append.
	 */
	private int pageIndex = 1;
	private View pre_load;
	private ActionBar mActionBar;
	private TextView tv_commontitle_title;
	private ImageView iv_commontitle_back, iv_commontitle_left;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discovery_common_fragment);

		// The order matters: initData dereferences views that initView looks up, and the listeners
		// are attached after the first request has already started.
		initView();
		initData();
		initListener();
	}

	@SuppressLint("NewApi")
	private void initView() {
		// Uses the framework action bar rather than a support one, which the lint suppression on
		// this method covers.
		mActionBar = getActionBar();

		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);

		LayoutInflater mInflater = LayoutInflater.from(this);
		ViewGroup titleView = (ViewGroup) mInflater.inflate(
				R.layout.common_title_bar, null);

		iv_commontitle_left = (ImageView) titleView
				.findViewById(R.id.iv_commontitle_left);
		iv_commontitle_back = (ImageView) titleView
				.findViewById(R.id.iv_commontitle_back);
		tv_commontitle_title = (TextView) titleView
				.findViewById(R.id.tv_commontitle_leftbacktitle);

		mActionBar.setCustomView(titleView);

		pre_load = findViewById(R.id.pre_load);
		pbv_discovery_content = (PullBothListView) findViewById(R.id.pbv_discovery_content);
		mListView = pbv_discovery_content.getListView();
	}

	private void initData() {
		iv_commontitle_left.setVisibility(View.GONE);
		tv_commontitle_title.setText("搜索结果");
		tv_commontitle_title.setVisibility(View.VISIBLE);
		iv_commontitle_back.setVisibility(View.VISIBLE);

		// May be null when the extra is absent; it is passed to the request unchanged.
		condition = getIntent().getStringExtra("condition");

		// Stays visible until the handler hides it, on success or failure alike.
		pre_load.setVisibility(View.VISIBLE);
		discoveryCommonAdapter = new DiscoveryCommonAdapter(this, PAGE_HOME);
		mListView.setAdapter(discoveryCommonAdapter);

		pageIndex = 1;
		new ServiceInfoTask().start();
	}

	private void initListener() {
		pbv_discovery_content.setFooterLineShow(false);

		iv_commontitle_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		pbv_discovery_content.setOnPullDownListener(new OnSlideListener() {

			@Override
			public void onRefresh() {
				pageIndex = 1;
				new ServiceInfoTask().start();
			}

			@Override
			public void onGetMore() {
				// Incremented before the request starts. If the request fails (arg1 0), the
				// handler decrements it, so the next load-more asks for the same page again.
				pageIndex++;
				new ServiceInfoTask().start();
			}
		});
	}

	/**
	 * Runs the blocking request off the main thread with a page size of 10, reading pageIndex and
	 * condition at the moment run executes.
	 */
	private class ServiceInfoTask extends Thread {
		@Override
		public void run() {
			DiscoveryServiceInfoResponse discoveryServiceInfoResponse = new DiscoveryServiceInfoTask()
					.request(pageIndex, 10, -1, null, "N", condition);
			Message msg = Message.obtain();
			if (null != discoveryServiceInfoResponse
					&& discoveryServiceInfoResponse.isOk()) {
				// Written on the worker thread before the message is sent, so the handler sees the
				// new total when it compares.
				totalPageNum = discoveryServiceInfoResponse.getTotalPageNum();
				Map<String, Object> serviceInfo = discoveryServiceInfoResponse
						.getMap();
				// A successful response with no map counts as an empty result (arg1 1). It uses
				// the server message, or a fixed fallback text when that message is empty.
				if (null == serviceInfo || serviceInfo.isEmpty()) {
					msg.what = -1;
					msg.arg1 = 1;
					String err = discoveryServiceInfoResponse.getMsg();
					if (TextUtils.isEmpty(err)) {
						err = "没有服务信息";
					}
					msg.obj = err;
					mHandler.sendMessage(msg);
				} else {
					msg.obj = serviceInfo;
					msg.what = 0;
					mHandler.sendMessage(msg);
				}
			} else {
				// Reached when there is no response or it is not ok. arg1 0 marks a real failure,
				// which the handler treats as a page to undo.
				msg.what = -1;
				msg.arg1 = 0;
				String err = "获取服务信息失败";
				if (null != discoveryServiceInfoResponse
						&& !TextUtils.isEmpty(discoveryServiceInfoResponse
								.getErrorMsg())) {
					err = discoveryServiceInfoResponse.getErrorMsg();
				}
				msg.obj = err;
				mHandler.sendMessage(msg);
			}
		}
	}

	// what 0: data loaded; what -1: failure, arg1 == 1 means an empty result
	private Handler mHandler = new Handler() {
		// The handler is built while the activity is constructed on the main thread, so
		// handleMessage runs there and may touch views.
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				pre_load.setVisibility(View.GONE);

				Map<String, Object> serviceInfo = (Map<String, Object>) msg.obj;
				// Expects the map to hold a List of ServiceInfoBean under this key.
				List<ServiceInfoBean> serviceInfoBeans = (List<ServiceInfoBean>) serviceInfo
						.get("serviceInfoBeans");
				if (pageIndex == 1) {
					pbv_discovery_content.refreshComplete();
					discoveryCommonAdapter.setData(serviceInfoBeans);
				} else {
					pbv_discovery_content.loadMoreComplete();
					discoveryCommonAdapter.addData(serviceInfoBeans);
				}
				// For example, with pageIndex 3 and totalPageNum 3 the comparison is true, so
				// load-more is turned off.
				pbv_discovery_content
						.setHasNoContent(pageIndex >= totalPageNum ? true
								: false);
				break;
			case -1:
				pre_load.setVisibility(View.GONE);

				String err = (String) msg.obj;
				// An empty result clears the whole list, even when it came from a later page.
				if (msg.arg1 == 1 && null != discoveryCommonAdapter) {
					discoveryCommonAdapter.setData(null);
				}
				// For example, if load-more moves from page 1 to page 2 and fails with arg1 0,
				// pageIndex returns to 1. An empty result (arg1 1) leaves it at 2.
				if (pageIndex > 1) {
					pbv_discovery_content.loadMoreComplete();
					if (msg.arg1 == 0) {
						pageIndex--;
					}
				} else {
					pbv_discovery_content.refreshComplete();
				}
				pbv_discovery_content
						.setHasNoContent(pageIndex >= totalPageNum ? true
								: false);
				if (!TextUtils.isEmpty(err)) {
					SToast.makeText(DiscoverySearchResultActivity.this, err, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
		};
	};
}
