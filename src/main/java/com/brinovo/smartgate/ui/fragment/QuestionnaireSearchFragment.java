/*
 * Shows questionnaires in a pull-to-refresh list: newInstance stores the type argument, onCreate
 * reads it back, and the list base class calls onInitData to fetch the whole list using the cached
 * user's server URL and uid. onLoadData always returns null, so no further page is ever loaded.
 */
package com.brinovo.smartgate.ui.fragment;

import android.content.Context;
import android.os.Bundle;

import com.brinovo.smartgate.adapter.QuestionnaireListAdapter;
import com.brinovo.smartgate.app.ArrayAdapterCompat;
import com.brinovo.smartgate.app.SPullLoadListFragmentCompat;
import com.brinovo.smartgate.entity.ExamAndQuestionnaire;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.network.httptask.QuestionnaireListTask;
import com.brinovo.smartgate.utils.VCache;

import java.util.List;

/**
 * 问卷搜索结果：标题含搜索词的问卷（问卷列表不分页，只有一页）
 */
public class QuestionnaireSearchFragment extends SPullLoadListFragmentCompat<ExamAndQuestionnaire> {

	private String type;

	public QuestionnaireSearchFragment() {
		super();
	}

	/**
	 * Use this factory rather than the bare constructor, because onCreate reads the type from the
	 * argument bundle and fails if no arguments were set.
	 */
	public static QuestionnaireSearchFragment newInstance(String type) {
		QuestionnaireSearchFragment f = new QuestionnaireSearchFragment();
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
		return 11;
	}

	@Override
	protected ArrayAdapterCompat<ExamAndQuestionnaire> onCreateListAdapter() {
		return new QuestionnaireListAdapter(getActivity());
	}

	@Override
	protected List<ExamAndQuestionnaire> onInitData(Context context) throws Exception {
		VUser user = VCache.getCacheUser(context);
		QuestionnaireListTask task = new QuestionnaireListTask();
		// A null response or one that is not OK yields null instead of a list, not an exception.
		QuestionnaireListTask.QuestionnaireListResponse response = task.request(user.getServiceUrl(), user.getUid(), "0011", type);
		if (response != null && response.isOk()) {
			return response.getExamAndQuestionnaires();
		}
		return null;
	}

	@Override
	protected List<ExamAndQuestionnaire> onLoadData(Context context, Integer position) throws Exception {
		return null;
	}

}
