/*
 * Shows an answer card for a paper: total questions and score, answered and unanswered counts, and
 * an expandable list of the questions. The paper comes in through the "examinfo" argument set by
 * newInstance. initView reads it in onCreateView, and onActivityCreated uses it to fill the
 * counts, set the adapter and expand the groups. Taps in the list are passed to the host activity
 * through Callback.
 */
package com.brinovo.smartgate.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.adapter.BaesExpandableAdapter;
import com.brinovo.smartgate.adapter.BaesExpandableAdapter.IOnItemClickListener;
import com.brinovo.smartgate.entity.ExamOrQnsPaperBean;
import com.brinovo.smartgate.framework.common.base.BaseWorkerFragment;

public class AnswerSheetFragment extends BaseWorkerFragment {
	
	private ExpandableListView listView;
	private Callback callback;
	private ExamOrQnsPaperBean mPaperInfo;
	private TextView tv_has_answer;
	private TextView tv_no_answer;
	private TextView tv_total;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The callback is set only when the host activity implements Callback; otherwise it stays
		// null.
		if (activity instanceof Callback) {
			callback = (Callback) activity;
		}
	}
	/**
	 * Receives the group and child positions of the tapped entry in the answer list.
	 */
	public interface Callback {
		void onItemClick(int group,int child);
	}
	
	public static AnswerSheetFragment newInstance(ExamOrQnsPaperBean mPaperInfo) {
		AnswerSheetFragment answerSheetFragment = new AnswerSheetFragment();
		Bundle args = new Bundle();
		args.putParcelable("examinfo", mPaperInfo);
		answerSheetFragment.setArguments(args);
		return answerSheetFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.answercard_fragment, container,false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		listView = (ExpandableListView)view.findViewById(R.id.answer_list);
		tv_has_answer = (TextView)view.findViewById(R.id.tv_has_answer);
		tv_no_answer = (TextView)view.findViewById(R.id.tv_no_answer);
		tv_total = (TextView)view.findViewById(R.id.tv_total);
		mPaperInfo = getArguments().getParcelable("examinfo");
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mPaperInfo != null) {
			tv_total.setText("共" + mPaperInfo.getQuestionNum() + "题/"
					+ mPaperInfo.getTotalScore() + "分");
			tv_has_answer.setText("已答" + mPaperInfo.getUserAnswerMap().size()
					+ "题");
			// Unanswered equals the question count parsed as an integer minus the number of
			// entries in the user answer map. For example, "50" questions with 12 answers gives
			// "未答38题"; text that is not a number makes parseInt throw.
			tv_no_answer.setText("未答"
					+ (((Integer.parseInt(mPaperInfo.getQuestionNum()))-mPaperInfo.getUserAnswerMap().size())
							+ "题"));
			BaesExpandableAdapter adapter = new BaesExpandableAdapter(getActivity(), itemClickListener, mPaperInfo);
			listView.setAdapter(adapter);
			// Before anything is expanded, the list shows only group rows, so count equals the
			// number of groups. It is read once before the loop, so each expansion does not change
			// how many times the loop runs.
			int count = listView.getCount();
			for (int i = 0; i < count; i++) {
				listView.expandGroup(i);
			}
		}
		
	}	
	
	private IOnItemClickListener itemClickListener = new IOnItemClickListener() {
		
		@Override
		public void onItemClickListener(int group, int child) {
			callback.onItemClick(group, child);
		}
	};

}
