/*
 * Paged list of the cached user's finished exams and questionnaires. The pull-load base class
 * calls onLoadData with a page position, and the items are shown in an ExamFinishedListAdapter.
 * Tapping a row opens LookedResultActivity with that item.
 */
package com.brinovo.smartgate.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;

import com.brinovo.smartgate.adapter.ExamFinishedListAdapter;
import com.brinovo.smartgate.app.ArrayAdapterCompat;
import com.brinovo.smartgate.app.SPullLoadListFragmentCompat;
import com.brinovo.smartgate.entity.ExamAndQuestionnaire;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.network.httptask.ExamAndWorkFinishedListTask;
import com.brinovo.smartgate.ui.activity.LookedResultActivity;
import com.brinovo.smartgate.utils.VCache;

import java.util.List;

public class ExamAndWorkFinishedFragment extends SPullLoadListFragmentCompat<ExamAndQuestionnaire> {

	private String type;
	private int totalPage;
	private int pageNum;
	private static final int REQUESTCREMETOPIC = 3;

	public ExamAndWorkFinishedFragment() {
		super();
	}

	public static ExamAndWorkFinishedFragment newInstance() {
		ExamAndWorkFinishedFragment f = new ExamAndWorkFinishedFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLoaderId() {
		return 12;
	}

	@Override
	protected ArrayAdapterCompat<ExamAndQuestionnaire> onCreateListAdapter() {
		return new ExamFinishedListAdapter(getActivity());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		// Removes the header rows so position indexes the adapter; with one header, tapping list
		// row 3 opens item 2. Rows past the adapter, such as a footer, fail the check and are
		// ignored.
		position -= getListView().getHeaderViewsCount();
		if (position < getAdapter().getCount()) {
			ExamAndQuestionnaire examAndQuestionnaire = getAdapter().getItem(position);
			Intent intent = new Intent(getActivity(), LookedResultActivity.class);
			// The entity is sent as a Parcelable extra, so it must implement Parcelable or the
			// cast throws.
			intent.putExtra("examAndQuestionnaire", (Parcelable) examAndQuestionnaire);
			startActivity(intent);
		}
	}

	@Override
	protected List<ExamAndQuestionnaire> onLoadData(Context context, Integer position) throws Exception {
		VUser user = VCache.getCacheUser(context);
		ExamAndWorkFinishedListTask examWorktask = new ExamAndWorkFinishedListTask();
		// Asks ExamAndWorkFinishedListTask for the page at position, 10 items per page, using the
		// cached user's service URL and uid with the code "0001". The user is read from the cache
		// without a null check.
		ExamAndWorkFinishedListTask.ExamAndWorkFinishedResponse response = examWorktask.request(user.getServiceUrl(), user.getUid(), "0001", position, 10);
		if (response != null && response.isOk()) {
			// Records the server's page count from every successful response.
			totalPage = response.getTotalPageNum();
			List<ExamAndQuestionnaire> examAndQuestionnaires = response.getExamAndQuestionnaires();
			if (examAndQuestionnaires != null && !examAndQuestionnaires.isEmpty()) {
				return examAndQuestionnaires;
			}
		}
		// A failed request and an empty page both return null, so the base class cannot tell them
		// apart.
		return null;

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
