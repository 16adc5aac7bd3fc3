/*
 * Abstract base for questionnaire list screens: it fixes loader id 4 and QuestionnaireListAdapter,
 * and each subclass supplies the data methods.
 */
package com.brinovo.smartgate.ui.fragment;

import com.brinovo.smartgate.adapter.QuestionnaireListAdapter;
import com.brinovo.smartgate.app.ArrayAdapterCompat;
import com.brinovo.smartgate.app.SPullLoadListFragmentCompat;
import com.brinovo.smartgate.entity.ExamAndQuestionnaire;

public abstract class QuestionnaireFragment extends
		SPullLoadListFragmentCompat<ExamAndQuestionnaire> {
	
	@Override
	protected int getLoaderId() {
		return 4;
	}

	@Override
	protected ArrayAdapterCompat<ExamAndQuestionnaire> onCreateListAdapter() {
		return new QuestionnaireListAdapter(getActivity());
	}

}
