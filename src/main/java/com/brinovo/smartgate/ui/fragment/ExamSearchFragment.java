/*
 * Lists exams for a type passed in when the fragment is made. onLoadData sends that type with the
 * code "0011" to ExamAndWorkListTask, 10 items per page. Tapping a row starts ExamDoingActivity if
 * the item's attempt limit allows it, and otherwise shows a limit toast.
 */
package com.brinovo.smartgate.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.brinovo.smartgate.adapter.ExamListAdater;
import com.brinovo.smartgate.app.ArrayAdapterCompat;
import com.brinovo.smartgate.app.SPullLoadListFragmentCompat;
import com.brinovo.smartgate.entity.ExamAndQuestionnaire;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.network.httptask.ExamAndWorkListTask;
import com.brinovo.smartgate.ui.activity.ExamDoingActivity;
import com.brinovo.smartgate.utils.VCache;
import com.brinovo.smartgate.widget.SToast;

import java.util.List;

public class ExamSearchFragment extends SPullLoadListFragmentCompat<ExamAndQuestionnaire> {

	private String type;
	private String totalPage;
	private int pageNum;
	private static final int REQUESTCREMETOPIC = 3;

	public ExamSearchFragment() {
		super();
	}

	/**
	 * The only path that fills the "type" argument; onCreate reads it through getArguments(),
	 * which is null on an instance built with the bare constructor.
	 */
	public static ExamSearchFragment newInstance(String type) {
		ExamSearchFragment f = new ExamSearchFragment();
		Bundle args = new Bundle();
		args.putString("type", type);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getArguments().getString("type");
	}

	@Override
	protected int getLoaderId() {
		return 10;
	}

	@Override
	protected ArrayAdapterCompat<ExamAndQuestionnaire> onCreateListAdapter() {
		return new ExamListAdater(getActivity(),false,0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		// Drops the header rows from the position; a tap on a row past the adapter, such as a
		// footer, does nothing.
		position -= getListView().getHeaderViewsCount();
		if (position < getAdapter().getCount()) {
			ExamAndQuestionnaire examAndQuestionnaire = getAdapter().getItem(position);
			// Only a positive maximum is enforced, so 0 or a negative value means unlimited; with
			// a maximum of 2, one attempt opens the exam and two show the toast.
			if (examAndQuestionnaire.getMaxexamNum() > 0) {
				int hasAttendTime = examAndQuestionnaire.getAttendTimes();
				int attendTime = examAndQuestionnaire.getMaxexamNum();
				if (hasAttendTime < attendTime) {
					Intent intent = new Intent(getActivity(), ExamDoingActivity.class);
					intent.putExtra("examAndQuestionnaire", (Parcelable) examAndQuestionnaire);
					// Started with plain startActivity, so no result comes back to this fragment.
					startActivity(intent);
				} else {
					SToast.makeText(getActivity(), "考试限定", Toast.LENGTH_SHORT).show();
				}
			} else {
				Intent intent = new Intent(getActivity(), ExamDoingActivity.class);
				intent.putExtra("examAndQuestionnaire", (Parcelable) examAndQuestionnaire);
				startActivity(intent);
			}
		}
	}

	@Override
	protected List<ExamAndQuestionnaire> onLoadData(Context context, Integer position) throws Exception {
		VUser user = VCache.getCacheUser(context);
		ExamAndWorkListTask examWorktask = new ExamAndWorkListTask();
		// Sends the search code "0011" plus the stored type, asking for the page at position with
		// 10 items; the cached user must exist.
		ExamAndWorkListTask.ExamAndWorkResponse response = examWorktask.request(user.getServiceUrl(), user.getUid(), "0011", type, position, 10);
		if (response != null && response.isOk()) {
			List<ExamAndQuestionnaire> examAndQuestionnaires = response.getExamAndQuestionnaires();
			if (examAndQuestionnaires != null && !examAndQuestionnaires.isEmpty()) {
				return examAndQuestionnaires;
			}
		}
		// Null covers both a failed request and an empty page.
		return null;

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
