/*
 * Lists the topics of one forum. The forum uid comes in through the arguments built by newInstance
 * and is read in onCreate. Pages are fetched over HTTP with the cached user and that user's
 * service URL. Tapping a topic opens ForumDetailActivity, and an OK return from it reloads the
 * list.
 */
package com.brinovo.smartgate.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.brinovo.smartgate.entity.ForumSecondListBean;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.network.httptask.FormSecondListHttpTask;
import com.brinovo.smartgate.ui.activity.ForumDetailActivity;
import com.brinovo.smartgate.utils.VCache;

import java.util.List;

/**
 * 论坛界面第二项的列表Fragment
 * 
 */
public class ForumSecondListFragment extends ForumSecondFragment {
	private static final int REQUESTCODE = 50;
	/**
	 * Tab type and page size are sent with every page request. Both are static, so all instances
	 * share them.
	 */
	private static String tabType = "default";
	private static int pageNum = 20;

	private String forumUid;

	/**
	 * Use this factory rather than the bare constructor, because onCreate reads forumUid from the
	 * arguments set here.
	 */
	public static ForumSecondListFragment newInstance(String forumUid) {
		ForumSecondListFragment forumFragment = new ForumSecondListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("forumUid", forumUid);
		forumFragment.setArguments(bundle);
		return forumFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the uid is ready for any base-class work that starts there.
		forumUid = getArguments().getString("forumUid");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected List<ForumSecondListBean> onLoadData(Context context,
			Integer pageNo) throws Exception {
		VUser user = VCache.getCacheUser(context);
		FormSecondListHttpTask httpTask = new FormSecondListHttpTask();
		FormSecondListHttpTask.ForSecondListHttpResponse execute = httpTask.request(getActivity(),
				user, forumUid, tabType, pageNo, pageNum,
				user.getServiceUrl());
		// Stays null unless the response is OK and the server's page count reaches the requested
		// page. With pageNum 3, page 3 returns the list but page 4 returns null.
		List<ForumSecondListBean> user2 = null;
		if (execute != null && execute.isOk()) {
			int pageNum2 = execute.getPageNum();
			if (pageNum2 >= pageNo) {
				user2 = execute.getUser();
			}
		}
		return user2;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		// Header rows shift positions, so they are subtracted before the adapter lookup.
		final int index = position - getListView().getHeaderViewsCount();
		if (index < getAdapter().getCount()) {
			ForumSecondListBean forumSecondListBean = getAdapter().getItem(
					index);
			String topic_uid = forumSecondListBean.getTopic_uid();
			if (!TextUtils.isEmpty(topic_uid)) {
				Intent intent = new Intent(getActivity(),
						ForumDetailActivity.class);
				intent.putExtra("topicUid", topic_uid);
				intent.putExtra("forumUid", forumUid);
				startActivityForResult(intent, REQUESTCODE);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUESTCODE:
			if (resultCode == Activity.RESULT_OK) {
				// Only an OK result from the detail screen reloads the topic list.
				forceLoad();
			}
			break;

		default:
			break;
		}
	}

}
