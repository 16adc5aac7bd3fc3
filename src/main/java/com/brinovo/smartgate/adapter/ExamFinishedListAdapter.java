/*
 * Renders finished exams from an SArrayAdapter of ExamAndQuestionnaire into rows showing the
 * title, duration and total score, attempt count, start and end times, and a result badge. getView
 * fills a new or recycled row, stores the row's item as the tag of its right-hand area and routes
 * that area's clicks to this adapter. onClick reads the item back from the tag. It opens
 * LookedResultActivity only when a score exists and both the answer-viewing and paper-viewing
 * flags are "Y"; otherwise the click does nothing.
 */
package com.brinovo.smartgate.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.app.SArrayAdapter;
import com.brinovo.smartgate.entity.ExamAndQuestionnaire;
import com.brinovo.smartgate.ui.activity.LookedResultActivity;

public class ExamFinishedListAdapter extends SArrayAdapter<ExamAndQuestionnaire> implements View.OnClickListener {
	private Context mContext;
	private int hashCode;

	public ExamFinishedListAdapter(Context context) {
		super(context);
		this.mContext = context;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Subviews are looked up only when a row is first inflated and then kept in the tag. A
		// recycled row skips this lookup, so every text and visibility below is reset on each
		// call.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = getLayoutInflater().inflate(R.layout.exam_work_item, null);

			holder.tv_exam_title = (TextView) convertView.findViewById(R.id.tv_exam_title);
			holder.tv_exam_duration_score = (TextView) convertView.findViewById(R.id.tv_exam_duration_score);
			holder.tv_exam_jointimes = (TextView) convertView.findViewById(R.id.tv_exam_jointimes);
			holder.tv_exam_begintime = (TextView) convertView.findViewById(R.id.tv_exam_begintime);
			holder.rl_right = (RelativeLayout) convertView.findViewById(R.id.rl_right);
			holder.tv_quesnaire_hint = (TextView) convertView.findViewById(R.id.tv_quesnaire_hint);
			holder.tv_choose_type = (TextView) convertView.findViewById(R.id.tv_choose_type);

			holder.tv_exam_endtime = (TextView) convertView.findViewById(R.id.tv_exam_endtime);
			convertView.setTag(holder);
		} else {
			holder = (ExamFinishedListAdapter.ViewHolder) convertView.getTag();
		}

		// The background is applied on every bind, whether the row is new or recycled.
		convertView.setBackgroundResource(R.drawable.selector_listview_item_common_bg);

		// getExamName is dereferenced right below, so an item with a null name throws here.
		final ExamAndQuestionnaire examAndQuestionnaire = getItem(position);

		if (examAndQuestionnaire.getExamName().hashCode() < 0) {
			hashCode = examAndQuestionnaire.getExamName().hashCode() * -1;
		} else {
			hashCode = examAndQuestionnaire.getExamName().hashCode();
		}

		holder.tv_exam_title.setText(examAndQuestionnaire.getExamName());

		// Integer division turns seconds into whole minutes: 5400 gives 90 and 90 gives 1. A
		// full-width space separates this part from the score.
		StringBuffer duration_score = new StringBuffer("时长:" + (examAndQuestionnaire.getExamTime() / 60) + "分钟　");
		String totalScore = examAndQuestionnaire.getTotal_score();
		// A missing, empty or literal "null" score prints the label with only the unit. A score
		// already containing the unit is printed as is, so "100" becomes 总分:100分 and "100分" stays
		// unchanged.
		if (!TextUtils.isEmpty(totalScore) && !"null".equals(totalScore)) {
			if (totalScore.contains("分")) {
				duration_score.append("总分:" + examAndQuestionnaire.getTotal_score());
			} else {
				duration_score.append("总分:" + examAndQuestionnaire.getTotal_score() + "分");
			}
		} else {
			duration_score.append("总分:分");
		}
		holder.tv_exam_duration_score.setText(duration_score.toString());

		// A negative attempt count leaves the text untouched, so a recycled row keeps the previous
		// item's count. A limit of 0 or less shows "-" in place of the maximum, e.g. 2 attempts
		// with limit 0 gives 已参加次数:2/-.
		if (examAndQuestionnaire.getAttendTimes() >= 0) {

			int maxexamNum = examAndQuestionnaire.getMaxexamNum();
			StringBuilder sb = new StringBuilder("已参加次数:").append(examAndQuestionnaire.getAttendTimes()).append("/").append(maxexamNum > 0 ? maxexamNum : "-");
			holder.tv_exam_jointimes.setText(sb.toString());
		}

		String begin_time = "";
		// Empty and literal "null" times, in any letter case, both print as nothing after the
		// label.
		if (TextUtils.isEmpty(examAndQuestionnaire.getBeginTime())) {
			begin_time = "";
		} else {
			begin_time = examAndQuestionnaire.getBeginTime();
		}
		if (begin_time.equalsIgnoreCase("null")) {
			begin_time = "";
		}
		holder.tv_exam_begintime.setText("开始时间:" + begin_time);

		String endTime = "";
		if (TextUtils.isEmpty(examAndQuestionnaire.getEndTime())) {
			endTime = "";
		} else {
			endTime = examAndQuestionnaire.getEndTime();
		}
		if (endTime.equalsIgnoreCase("null")) {
			endTime = "";
		}
		holder.tv_exam_endtime.setText("结束时间:" + endTime);

		holder.tv_choose_type.setVisibility(View.VISIBLE);

		// The badge shows the score in red when a score exists and answer viewing is "Y", 未发布 in
		// dark gray when it is "N", and 无 otherwise. For example, score "85" with "Y" shows 85分.
		if (!TextUtils.isEmpty(examAndQuestionnaire.getScore()) && "Y".equals(examAndQuestionnaire.getIs_allow_view_paperAnswer())) {
			holder.tv_choose_type.setText(examAndQuestionnaire.getScore()+"分");
			holder.tv_choose_type.setTextColor(Color.parseColor("#ff0103"));
		} else if ("N".equals(examAndQuestionnaire.getIs_allow_view_paperAnswer())) {
			holder.tv_choose_type.setText("未发布");
			holder.tv_choose_type.setTextColor(Color.DKGRAY);
		} else {
			holder.tv_choose_type.setText("无");
			holder.tv_choose_type.setTextColor(Color.DKGRAY);
		}

		// The result hint appears only when paper viewing is "Y", which is also the inner
		// condition onClick checks before navigating.
		if ("Y".equals(examAndQuestionnaire.getIsAllowSeePaper())) {
			holder.tv_quesnaire_hint.setVisibility(View.VISIBLE);
		} else {
			holder.tv_quesnaire_hint.setVisibility(View.GONE);
		}
		holder.tv_quesnaire_hint.setText("查看结果");

		// The tag carries the item, so the one shared listener can tell which row was tapped.
		holder.rl_right.setTag(examAndQuestionnaire);
		holder.rl_right.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Only rl_right clicks are handled; any other view id falls through without action.
		switch (v.getId()) {
		case R.id.rl_right:
			ExamAndQuestionnaire examAndQuestionnaire = (ExamAndQuestionnaire) v.getTag();
			if (!(TextUtils.isEmpty(examAndQuestionnaire.getScore())) && "Y".equals(examAndQuestionnaire.getIs_allow_view_paperAnswer())) {
				if ("Y".equals(examAndQuestionnaire.getIsAllowSeePaper())) {// 是否允许查看已经完成的试卷
					Intent intent = new Intent(getContext(), LookedResultActivity.class);
					// The cast requires ExamAndQuestionnaire to be Parcelable; otherwise it throws
					// a ClassCastException at click time.
					intent.putExtra("examAndQuestionnaire", (Parcelable) examAndQuestionnaire);
					getContext().startActivity(intent);
				}
			}
			break;
		}
	}

	/**
	 * this class is here to cache subviews of an adapterview in order to speed
	 * up the adapter
	 */
	private static class ViewHolder {
		private TextView tv_exam_title;
		private TextView tv_exam_duration_score;
		private TextView tv_exam_jointimes;
		private TextView tv_exam_begintime;
		private RelativeLayout rl_right;
		private TextView tv_quesnaire_hint;

		private TextView tv_choose_type;
		private TextView tv_exam_endtime;// 结束时间
	}
}
