/*
 * Paged list of the exams and questionnaires tied to one lesson within a training lesson.
 * newInstance stores both uids as arguments, and onCreate reads them back. onLoadData, called by
 * the pull-to-load base class with a page number, then requests ten items per page using the
 * cached user's service URL and uid. A failed or empty page comes back as null rather than as an
 * empty list.
 */
package com.brinovo.smartgate.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.brinovo.smartgate.adapter.ExamListAdater;
import com.brinovo.smartgate.app.ArrayAdapterCompat;
import com.brinovo.smartgate.app.SPullLoadListFragmentCompat;
import com.brinovo.smartgate.entity.ExamAndQuestionnaire;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.network.httptask.ExamAndWorkListTask;
import com.brinovo.smartgate.utils.VCache;

import java.util.List;

/**
 * 获取课程对应的考试和作业的fragment
 * 
 */
public class GetLessonRelativeExamAndWorkFragment extends
		SPullLoadListFragmentCompat<ExamAndQuestionnaire> {
	private String lessonUid;
	private String trainLessonUid;
	private static final int REQUESTCREMETOPIC = 3;
	private int totalPage;

	public static GetLessonRelativeExamAndWorkFragment newInstance(
			String lessonUid, String trainLessonUid) {
		GetLessonRelativeExamAndWorkFragment examFragment = new GetLessonRelativeExamAndWorkFragment();
		Bundle bundle = new Bundle();
		bundle.putString("lessonUid", lessonUid);
		bundle.putString("trainLessonUid", trainLessonUid);
		examFragment.setArguments(bundle);
		return examFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments exist only when the fragment was built through newInstance; without them
		// getArguments() returns null and this line throws.
		lessonUid = getArguments().getString("lessonUid");
		trainLessonUid = getArguments().getString("trainLessonUid");
	}

	@Override
	protected int getLoaderId() {
		return 14;
	}

	@Override
	protected ArrayAdapterCompat<ExamAndQuestionnaire> onCreateListAdapter() {
		return new ExamListAdater(getActivity(), true, 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		// Subtracting the header rows maps the list position onto an adapter index; a position
		// past the adapter's last item, such as a footer row, returns early.
		final int index = position - getListView().getHeaderViewsCount();
		if (index >= getAdapter().getCount()) {
			return;
		}
	}

	@Override
	protected List<ExamAndQuestionnaire> onLoadData(Context context,
			Integer pageNo) throws Exception {
		VUser cacheUser = VCache.getCacheUser(getActivity());
		String serviceUrl = cacheUser.getServiceUrl();
		String uid = cacheUser.getUid();
		ExamAndWorkListTask task = new ExamAndWorkListTask();
		// Page size is fixed at 10, and pageNo comes from the base class unchanged.
		ExamAndWorkListTask.ExamAndWorkResponse request = task.request(serviceUrl, uid, pageNo.intValue(), 10,
				lessonUid, trainLessonUid);
		List<ExamAndQuestionnaire> examAndQuestionnaires = null;
		// A null response, a response that is not ok, or an empty list all leave the result null.
		if (request != null && request.isOk()) {
			// Overwritten by every successful page, so it holds the total from the latest
			// response.
			totalPage = request.getTotalPageNum();
			examAndQuestionnaires = request.getExamAndQuestionnaires();
			if (examAndQuestionnaires == null || examAndQuestionnaires.isEmpty()) {
				examAndQuestionnaires = null;
			}
		}
		return examAndQuestionnaires;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
