/*
 * Shows a pull-to-load list of forum topics matching a search text, which newInstance stores in
 * the arguments bundle and onCreate reads back. onLoadData requests "topic" results from the
 * cached user's service URL and returns them only while the reported page count is at least the
 * requested index, otherwise null. Tapping a row with a topic id opens ForumDetailActivity for a
 * result, and a RESULT_OK reply reloads the list through forceLoad.
 */
package com.brinovo.smartgate.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.brinovo.smartgate.adapter.ForumSecondListAdater;
import com.brinovo.smartgate.app.ArrayAdapterCompat;
import com.brinovo.smartgate.app.SPullLoadListFragmentCompat;
import com.brinovo.smartgate.entity.ForumSecondListBean;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.network.httptask.SearchFormSecondListHttpTask;
import com.brinovo.smartgate.ui.activity.ForumDetailActivity;
import com.brinovo.smartgate.utils.VCache;

import java.util.List;

public class SearchResultFragment extends SPullLoadListFragmentCompat<ForumSecondListBean>{
	
	private String editContent;

	private static final int REQUESTCREMETOPIC=3;

	/**
	 * Passing the text through arguments lets Android restore it when it re-creates the fragment.
	 */
	public static SearchResultFragment newInstance(String editContent){
		SearchResultFragment f = new SearchResultFragment();
		
		Bundle args = new Bundle();
		args.putString("editContent", editContent);
		
		f.setArguments(args);
		
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getArguments() is null if the fragment was built without newInstance.
		editContent = getArguments().getString("editContent");
	}
	
	@Override
	protected int getLoaderId() {
		return 8;
	}

	@Override
	protected ArrayAdapterCompat<ForumSecondListBean> onCreateListAdapter() {
		return new ForumSecondListAdater(getActivity());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		// The list position counts header rows, so subtract them: with one header, position 3 maps
		// to adapter item 2.
		int i=position-getListView().getHeaderViewsCount();
		// Skips positions past the adapter's items, such as a footer row.
		if(i<getAdapter().getCount()){
			ForumSecondListBean forumSecondListBean = getAdapter().getItem(i);
			if(!TextUtils.isEmpty(forumSecondListBean.getTopic_uid())){
				Intent intent = new Intent(getActivity(), ForumDetailActivity.class);
				intent.putExtra("topicUid", forumSecondListBean.getTopic_uid());
				intent.putExtra("forumUid", forumSecondListBean.getForumUid());
				startActivityForResult(intent, REQUESTCREMETOPIC);
			}
		}
	}
	@Override
	protected List<ForumSecondListBean> onLoadData(Context context, Integer index)
			throws Exception {
		// The cached user must be non-null, since its service URL is read below.
		VUser user = VCache.getCacheUser(getActivity());
		SearchFormSecondListHttpTask task = new SearchFormSecondListHttpTask();
		SearchFormSecondListHttpTask.SearchSecondListHttpResponse response = task.request(getActivity(), user, editContent,"topic",user.getServiceUrl());
		// For example, pageNum 2 with index 3 yields null.
		if (response != null && response.isOk()
				&& response.getPageNum() >= index) {
			return response.getUser();
		}  
		return null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUESTCREMETOPIC:
			// Only a RESULT_OK reply to the detail screen triggers a reload.
			if(resultCode==Activity.RESULT_OK){
				forceLoad();
			}
			break;
		default:
			break;
		}
	}
}
