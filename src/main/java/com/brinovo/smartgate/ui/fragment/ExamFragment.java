/*
 * Abstract base for exam lists: it supplies the loader id, an ExamListAdater and the tap handling,
 * and subclasses supply the data loading. A tap opens ExamDoingActivity only while the attempt
 * limit allows it.
 */
package com.brinovo.smartgate.ui.fragment;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.brinovo.smartgate.adapter.ExamListAdater;
import com.brinovo.smartgate.app.ArrayAdapterCompat;
import com.brinovo.smartgate.app.SPullLoadListFragmentCompat;
import com.brinovo.smartgate.entity.ExamAndQuestionnaire;
import com.brinovo.smartgate.ui.activity.ExamDoingActivity;
import com.brinovo.smartgate.widget.SToast;

public abstract class ExamFragment extends SPullLoadListFragmentCompat<ExamAndQuestionnaire> {

	@Override
	protected int getLoaderId() {
		return 3;
	}

	@Override
	protected ArrayAdapterCompat<ExamAndQuestionnaire> onCreateListAdapter() {
		return new ExamListAdater(getActivity(),false,0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		position -= getListView().getHeaderViewsCount();
		if (position < getAdapter().getCount()) {
			ExamAndQuestionnaire examAndQuestionnaire = getAdapter().getItem(position);
			// A maximum of 0 means unlimited attempts. Any other value allows a start only while
			// attempts are below it: with a maximum of 3, two attempts open the exam and three
			// show the limit toast.
			if (examAndQuestionnaire.getMaxexamNum() != 0) {
				int hasAttendTime = examAndQuestionnaire.getAttendTimes();
				int attendTime = examAndQuestionnaire.getMaxexamNum();
				if (hasAttendTime < attendTime) {
					Intent intent = new Intent(getActivity(), ExamDoingActivity.class);
					intent.putExtra("examAndQuestionnaire", (Parcelable) examAndQuestionnaire);
					// Started through the host activity with request code 99, so the result goes
					// to the activity's onActivityResult, not to this fragment's.
					getActivity().startActivityForResult(intent, 99);
				} else {
					SToast.makeText(getActivity(), "考试限定", Toast.LENGTH_SHORT).show();
				}
			} else {
				Intent intent = new Intent(getActivity(), ExamDoingActivity.class);
				intent.putExtra("examAndQuestionnaire", (Parcelable) examAndQuestionnaire);
				getActivity().startActivityForResult(intent, 99);
			}
		}
	}
}
