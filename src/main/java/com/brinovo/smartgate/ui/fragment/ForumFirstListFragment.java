/*
 * Fetches one page of the user's forum discussions for the list inherited from ForumFragment,
 * building the request from the cached user and hosting activity with twenty items per page. It
 * returns the response's list only when the request succeeded and the requested page is within
 * range.
 */
package com.brinovo.smartgate.ui.fragment;

import android.content.Context;

import com.brinovo.smartgate.entity.ForumFirstListBean;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.network.httptask.FormFistListHttpTask;
import com.brinovo.smartgate.utils.VCache;

import java.util.List;

/**
 * 我的讨论第一页
 */
public class ForumFirstListFragment extends ForumFragment {
	private static int pageNum = 20;

	public ForumFirstListFragment() {
		super();
	}

	public static ForumFirstListFragment newInstance() {
		ForumFirstListFragment forumFragment = new ForumFirstListFragment();
		return forumFragment;
	}

	@Override
	protected List<ForumFirstListBean> onLoadData(Context context, Integer page) throws Exception {
		VUser user = VCache.getCacheUser(context);
		FormFistListHttpTask task = new FormFistListHttpTask();
		FormFistListHttpTask.ForFirstListHttpResponse response = task.request(getActivity(), user, page, pageNum, user.getServiceUrl());
		// For example, requesting page 3 when the response reports 2 pages returns null.
		if (response != null && response.isOk() && response.getPageNum() >= page) {
			return response.getUser();
		} else {
			return null;
		}
	}
}
