/*
 * Notification message list that places an image carousel header above its rows. The parent class
 * drives paging through onLoadData, which fetches 20 messages per page for the cached user.
 * Loading page 1 also posts background message 0, which fetches top photo news and forwards it as
 * UI message 1 to build the carousel. onCreateView inflates the header before the parent builds
 * its view, and onActivityCreated sizes the carousel, reads the user and takes the list.
 * onLoadData and the background handler both use user, so they rely on onActivityCreated having
 * run first.
 */
package com.brinovo.smartgate.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.entity.PhotoMessage;
import com.brinovo.smartgate.entity.UserNotifyMessage;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.network.httptask.GetTopNewsHttpTask;
import com.brinovo.smartgate.network.httptask.UserNotifyMessageHttpTask;
import com.brinovo.smartgate.utils.VCache;
import com.brinovo.smartgate.view.MyViewFlow;
import com.brinovo.smartgate.view.ViewFlow;

import java.util.List;

public class UserNotifyMessageListFragment extends UserNotifyMessageFragment {
	
	private static final String TAG = UserNotifyMessageListFragment.class.getSimpleName();
	
	private View headerView;
	
	private ViewFlow viewFlow;
	
	private MyViewFlow flowView;
	
	private DisplayMetrics displayMetrics;
	
	/**
	 * Keeps the header from being added twice when page 1 is reloaded.
	 */
	private boolean isAddHead = false;

	private VUser user;

	private ListView lv;
	
	private LayoutInflater mLayoutInflater;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		displayMetrics = new DisplayMetrics();
		displayMetrics = getActivity().getApplicationContext().getResources().getDisplayMetrics();
		// The carousel height is half the screen width; for example, 1080 px wide gives 540 px
		// high.
		viewFlow.setLayoutParams(new FrameLayout.LayoutParams(displayMetrics.widthPixels, displayMetrics.widthPixels / 2));
        user = VCache.getCacheUser(getActivity());
        // The user is read before the cache is cleared, so this fragment keeps its own reference.
        VCache.cleanCache(getActivity());
		lv = getListView();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayoutInflater = getActivity().getLayoutInflater();
		headerView = mLayoutInflater.inflate(R.layout.gallery_layout, null);
		viewFlow = (ViewFlow) headerView.findViewById(R.id.viewflow);
		flowView = new MyViewFlow(getActivity(), R.id.viewflow, R.id.viewflowindic);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected List<UserNotifyMessage> onLoadData(Context context, Integer index) throws Exception {
		// Only page 1 refreshes the carousel, so a refresh reloads the photos and later pages do
		// not.
		if (index == 1) {
			sendEmptyBackgroundMessage(0);
		}
		UserNotifyMessageHttpTask httpTask = new UserNotifyMessageHttpTask();
		UserNotifyMessageHttpTask.UserNotifyMessageHttpResponse response = httpTask.request(context, user.getUid(), 20, index, user.getServiceUrl());
		// The list is returned only when the response is ok and its page count covers the
		// requested index; for example, pageNum 3 with index 4 gives null.
		if (response != null && response.isOk() && response.getPageNum() >= index) {
			return response.getUser();
		}
		return null;
	}
	
	public UserNotifyMessageListFragment() {
	}
	
	public static UserNotifyMessageListFragment newInstance() {
		UserNotifyMessageListFragment userNotifyMessageFragment = new UserNotifyMessageListFragment();
		return userNotifyMessageFragment;
	}
	
	@Override
	protected void handleBackgroundMessage(Message msg) {
		switch (msg.what) {
			case 0:
				GetTopNewsHttpTask httpTask = new GetTopNewsHttpTask();
				GetTopNewsHttpTask.GetTopNewHttpResponse response = httpTask.request(user.getUid(), user.getServiceUrl());
				// On a null or failed response nothing is sent, and the carousel keeps what it
				// showed before.
				if (response != null && response.isOk()) {
					Message message = Message.obtain();
					List<PhotoMessage> photoMessage = response.getUser();
					message.what = 1;
					message.obj = photoMessage;
					sendUiMessage(message);
				}
				break;
		}
	}
	
	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
			case 1:
				List<PhotoMessage> lists = (List<PhotoMessage>) msg.obj;
				// A null list leaves the header off and the carousel unchanged.
				if (lists != null) {
					if (!isAddHead) {
						lv.addHeaderView(headerView);
						isAddHead = true;
					}
					flowView.creatMyViewFlow(lists);
				}
				break;
			default:
				break;
		}
	}
}
