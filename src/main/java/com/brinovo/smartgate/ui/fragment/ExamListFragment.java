/*
 * Loads one page of exam and questionnaire entries for the list inherited from ExamFragment,
 * sending a paged request with the cached user's service URL and uid. A successful response
 * updates the stored total page count. A failed or empty result yields null instead of a list.
 */
package com.brinovo.smartgate.ui.fragment;

import android.content.Context;

import com.brinovo.smartgate.entity.ExamAndQuestionnaire;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.network.httptask.ExamAndWorkListTask;
import com.brinovo.smartgate.utils.VCache;

import java.util.List;

public class ExamListFragment extends ExamFragment {

	private int totalPage;
	/**
	 * Each newInstance call overwrites this shared reference, so it holds only the most recently
	 * created fragment.
	 */
	private static ExamListFragment examFragment = null;

	public ExamListFragment() {
		super();
	}

	public static ExamListFragment newInstance() {
		synchronized (ExamListFragment.class) {
			examFragment = new ExamListFragment();
		}
		return examFragment;
	}

	@Override
	protected List<ExamAndQuestionnaire> onLoadData(Context context, Integer position) throws Exception {
		VUser user = VCache.getCacheUser(context);
		ExamAndWorkListTask examWorktask = new ExamAndWorkListTask();
		// The position argument is sent as the page to fetch, with a fixed page size of ten.
		ExamAndWorkListTask.ExamAndWorkResponse response = examWorktask.request(user.getServiceUrl(), user.getUid(), "0000", position, 10);
		if (response != null && response.isOk()) {
			totalPage = response.getTotalPageNum();
			List<ExamAndQuestionnaire> examAndQuestionnaires = response.getExamAndQuestionnaires();
			if (examAndQuestionnaires != null && !examAndQuestionnaires.isEmpty()) {
				return examAndQuestionnaires;
			}
		}
		return null;

	}

}
