/*
 * A concrete QuestionnaireFragment that fetches ExamAndQuestionnaire items for the cached user in
 * one request with the code "0000". It supplies no further pages.
 */
package com.brinovo.smartgate.ui.fragment;

import android.content.Context;

import com.brinovo.smartgate.entity.ExamAndQuestionnaire;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.network.httptask.QuestionnaireListTask;
import com.brinovo.smartgate.utils.VCache;

import java.util.List;

public class QuestionnaireListFragment extends QuestionnaireFragment  {

	
	/**
	 * Holds the most recently created instance; each newInstance call overwrites it.
	 */
	private static QuestionnaireListFragment questionnaireFragment = null;
	
	public static QuestionnaireListFragment newInstance() {
		questionnaireFragment = new QuestionnaireListFragment();
		return questionnaireFragment;
	}
	

	@Override
	protected List<ExamAndQuestionnaire> onInitData(Context context) throws Exception {
		// Assumes a cached user exists; a null user would fail on getServiceUrl.
		VUser user = VCache.getCacheUser(context);
		QuestionnaireListTask task = new QuestionnaireListTask();
		QuestionnaireListTask.QuestionnaireListResponse response = task.request(
				user.getServiceUrl(), user.getUid(), "0000", null);
		// A null or not-OK response gives null rather than an empty list.
		if (response != null && response.isOk()) {
			return response.getExamAndQuestionnaires();
		}
		return null;
	}

	@Override
	protected List<ExamAndQuestionnaire> onLoadData(Context context,
			Integer index) throws Exception {
		return null;
	}
}
