/*
 * Backs an ExpandableListView answer sheet from one paper object. Each group is an entry of the
 * paper's exam info, and each child is a question in that entry. A child row is marked answered
 * when the paper's user answer map contains the question uid, and tapping a child reports its
 * group and child positions to the listener. Rows are plain TextViews built in code and reused
 * through convertView.
 */
package com.brinovo.smartgate.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.brinovo.smartgate.entity.ExamOrQnsPaperBean;
import com.brinovo.smartgate.entity.QuestionInfo;
import com.brinovo.smartgate.entity.TitleAndContent;
import com.brinovo.smartgate.utils.STextUtils;

import java.util.Map;

/**
 * 答题卡：大题为组，小题为子项，已答的小题高亮，点击小题回调
 */
public class BaesExpandableAdapter extends BaseExpandableListAdapter {

	public interface IOnItemClickListener {
		void onItemClickListener(int group, int child);
	}

	private Context context;
	private IOnItemClickListener listener;
	private ExamOrQnsPaperBean paper;

	public BaesExpandableAdapter(Context context, IOnItemClickListener listener, ExamOrQnsPaperBean paper) {
		this.context = context;
		this.listener = listener;
		this.paper = paper;
	}

	@Override
	public int getGroupCount() {
		// A null exam info list yields no groups, so the list never asks for a group or child, and
		// the other accessors, which assume the list exists, are not reached.
		return paper.getExamInfo() == null ? 0 : paper.getExamInfo().size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return getGroup(groupPosition).getQuestionInfo().size();
	}

	@Override
	public TitleAndContent getGroup(int groupPosition) {
		return paper.getExamInfo().get(groupPosition);
	}

	@Override
	public QuestionInfo getChild(int groupPosition, int childPosition) {
		return getGroup(groupPosition).getQuestionInfo().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups. They only need to be unique within one group for the
		// expandable list.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView tv = convertView == null ? newTextView(60) : (TextView) convertView;
		TitleAndContent title = getGroup(groupPosition);
		tv.setText(STextUtils.int2StringSub(groupPosition) + "、" + title.getPagenodeName() + "(共"
				+ title.getQuestionInfo().size() + "题)");
		return tv;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		// Children get a larger left padding than groups (90 against 60), so questions appear
		// indented under their section.
		TextView tv = convertView == null ? newTextView(90) : (TextView) convertView;
		Map<String, String> answers = paper.getUserAnswerMap();
		boolean answered = answers != null && answers.containsKey(getChild(groupPosition, childPosition).getQuestionUid());
		// Example: the third question of a group, once answered, reads "3  已答".
		tv.setText((childPosition + 1) + (answered ? "  已答" : "  未答"));
		tv.setTextColor(answered ? Color.parseColor("#80ab51") : Color.DKGRAY);
		// The listener is reset on every bind, so a recycled row reports the positions it shows
		// now and not those of its earlier use.
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClickListener(groupPosition, childPosition);
				}
			}
		});
		return tv;
	}

	private TextView newTextView(int paddingLeft) {
		TextView tv = new TextView(context);
		tv.setPadding(paddingLeft, 20, 20, 20);
		return tv;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
