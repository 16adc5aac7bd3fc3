/*
 * A pull-load list of ExamAndQuestionnaire items, fetched in one request for the cached user with
 * the code "0001" and shown through QuestionnaireFinishedListAdapter under loader 13. onInitData
 * supplies the items, and onLoadData supplies none for later pages.
 */
package com.brinovo.smartgate.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.brinovo.smartgate.adapter.QuestionnaireFinishedListAdapter;
import com.brinovo.smartgate.app.ArrayAdapterCompat;
import com.brinovo.smartgate.app.SPullLoadListFragmentCompat;
import com.brinovo.smartgate.entity.ExamAndQuestionnaire;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.network.httptask.QuestionnaireListTask;
import com.brinovo.smartgate.utils.VCache;

import java.util.List;

public class QuestionnaireFinishedFragment extends
		SPullLoadListFragmentCompat<ExamAndQuestionnaire> {

	public static QuestionnaireFinishedFragment newInstance() {
		QuestionnaireFinishedFragment f = new QuestionnaireFinishedFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected int getLoaderId() {
		// Loader id 13, distinct from the 4 used by QuestionnaireFragment.
		return 13;
	}

	@Override
	protected ArrayAdapterCompat<ExamAndQuestionnaire> onCreateListAdapter() {
		return new QuestionnaireFinishedListAdapter(getActivity());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		// Header rows shift positions: with one header, a tap at position 5 maps to adapter item
		// 4.
		int realPosition = position - getListView().getHeaderViewsCount();
		// Taps past the adapter's items, such as a footer row, stop here before any item is used.
		if (realPosition >= getAdapter().getCount()) {
			return;
		}
	}

	@Override
	protected List<ExamAndQuestionnaire> onInitData(Context context) throws Exception {
		// Assumes a cached user exists; a null user would fail on getServiceUrl.
		VUser user = VCache.getCacheUser(context);
		QuestionnaireListTask task = new QuestionnaireListTask();
		QuestionnaireListTask.QuestionnaireListResponse response = task.request(
				user.getServiceUrl(), user.getUid(), "0001", null);
		// A null or not-OK response gives null instead of an empty list.
		if (response != null && response.isOk()) {
			return response.getExamAndQuestionnaires();
		}
		return null;
	}

	@Override
	protected List<ExamAndQuestionnaire> onLoadData(Context context,
			Integer index) throws Exception {
		// Returns null for every index, so no further pages are supplied.
		return null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
