/*
 * Renders exams the user can take, reusing the finished-exam row layout, and starts an attempt
 * when a row's right-hand area is tapped. The from value given at construction switches the text
 * layout. With 0, duration and total score share one line and the attempt count goes on the next;
 * any other value shows duration alone and moves the total score to the second line. onClick reads
 * the item back from the tag, enforces the attempt limit, where 0 means unlimited, and launches
 * ExamDoingActivity for a result. The Context is cast to Activity for that launch.
 */
package com.brinovo.smartgate.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.app.SArrayAdapter;
import com.brinovo.smartgate.entity.ExamAndQuestionnaire;
import com.brinovo.smartgate.ui.activity.ExamDoingActivity;
import com.brinovo.smartgate.widget.SToast;

public class ExamListAdater extends SArrayAdapter<ExamAndQuestionnaire> implements View.OnClickListener {

	private boolean isShow;
	private int from;
	private int hashCode;
	private Context context;
	/**
	 * Passed with every exam launch, so the hosting Activity's onActivityResult receives this code
	 * when ExamDoingActivity finishes.
	 */
	private static final int REQUESTCODE_EXAM = 99;

	public ExamListAdater(Context context, boolean isShow, int from) {
		super(context);
		this.context = context;
		this.isShow = isShow;
		this.from = from;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Views are found once per inflated row and cached in the tag. Recycled rows reuse them,
		// so each field below is written on every bind.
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
			holder.tv_attend_exam = (TextView) convertView.findViewById(R.id.tv_attend_exam);

			holder.tv_exam_endtime = (TextView) convertView.findViewById(R.id.tv_exam_endtime);// 结束时间
			convertView.setTag(holder);
		} else {
			holder = (ExamListAdater.ViewHolder) convertView.getTag();
		}

		convertView.setBackgroundResource(R.drawable.selector_listview_item_common_bg);

		final ExamAndQuestionnaire examAndQuestionnaire = getItem(position);

		// getExamName is dereferenced here, so an item with a null name throws.
		if (examAndQuestionnaire.getExamName().hashCode() < 0) {
			hashCode = examAndQuestionnaire.getExamName().hashCode() * -1;
		} else {
			hashCode = examAndQuestionnaire.getExamName().hashCode();
		}

		holder.tv_exam_title.setText(examAndQuestionnaire.getExamName());

		StringBuffer duration_score = new StringBuffer();
		String examTxtShowScore = "";
		String totalScore = examAndQuestionnaire.getTotal_score();
		// A score already containing the unit is kept as is, while a bare number gets the unit
		// appended. A missing or "null" score shows the label and unit only.
		if (!TextUtils.isEmpty(totalScore) && !"null".equals(totalScore)) {
			if (totalScore.contains("分")) {
				examTxtShowScore = ("总分:" + examAndQuestionnaire.getTotal_score());
			} else {
				examTxtShowScore = ("总分:" + examAndQuestionnaire.getTotal_score() + "分");
			}
		} else {
			examTxtShowScore = ("总分:分");
		}
		int exam_time = examAndQuestionnaire.getExamTime();
		String exam_timeTxtShow = "";// 时长
		// A non-positive time shows 不计时 instead of minutes. Positive times use integer division,
		// so 1800 gives 30分钟 and 59 gives 0分钟.
		if (exam_time > 0) {
			exam_timeTxtShow = (exam_time / 60 + "分钟");
		} else {
			exam_timeTxtShow = "不计时";
		}
		if (from == 0) {
			// 时长
			duration_score.append("时长:" + exam_timeTxtShow + "　" + examTxtShowScore);
			holder.tv_exam_duration_score.setText(duration_score.toString());
			// 已参加次数
			int maxexamNum = examAndQuestionnaire.getMaxexamNum();
			StringBuilder sb = new StringBuilder("已参加次数:").append(examAndQuestionnaire.getAttendTimes()).append("/").append(maxexamNum > 0 ? maxexamNum : "-");
			holder.tv_exam_jointimes.setText(sb.toString());
		} else {
			// 时长
			duration_score.append("时长:" + exam_timeTxtShow);
			holder.tv_exam_duration_score.setText(duration_score.toString());
			// 总分:分
			holder.tv_exam_jointimes.setText(examTxtShowScore);
		}

		String begin_time = "";
		// Empty and literal "null" start times print as an empty value after the label.
		if (TextUtils.isEmpty(examAndQuestionnaire.getBeginTime())) {
			begin_time = "";
		} else {
			begin_time = examAndQuestionnaire.getBeginTime();
		}
		if (begin_time.equalsIgnoreCase("null")) {
			begin_time = "";
		}
		holder.tv_exam_begintime.setText("开始时间:" + begin_time);

		// The attend label is forced visible with fixed text on every bind, so recycled rows never
		// inherit a different state.
		holder.tv_attend_exam.setVisibility(View.VISIBLE);
		holder.tv_attend_exam.setText("参加考试");

		String endTime = "";
		// End times get the same empty and "null" handling as start times.
		if (TextUtils.isEmpty(examAndQuestionnaire.getEndTime())) {
			endTime = "";
		} else {
			endTime = examAndQuestionnaire.getEndTime();
		}
		if (endTime.equalsIgnoreCase("null")) {
			endTime = "";
		}
		holder.tv_exam_endtime.setText("结束时间:" + endTime);

		// The item rides on the tag so the shared listener knows which exam to launch.
		holder.rl_right.setTag(examAndQuestionnaire);
		holder.rl_right.setOnClickListener(this);

		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_right:
			ExamAndQuestionnaire examAndQuestionnaire = (ExamAndQuestionnaire) v.getTag();
			// Example: a limit of 3 with 3 attempts shows the limit toast. A limit of 3 with 2
			// attempts, or a limit of 0 with any count, launches the exam.
			if (examAndQuestionnaire.getMaxexamNum() != 0) {
				if (examAndQuestionnaire.getAttendTimes() < examAndQuestionnaire.getMaxexamNum()) {
					Intent intent = new Intent(getContext(), ExamDoingActivity.class);
					intent.putExtra("examAndQuestionnaire", (Parcelable) examAndQuestionnaire);
					((Activity) getContext()).startActivityForResult(intent, REQUESTCODE_EXAM);
				} else {
					// Uses the stored context for the toast, while launching goes through
					// getContext cast to Activity.
					SToast.makeText(context, "达到最大的考试次数", Toast.LENGTH_SHORT).show();
				}
			} else {// 0: unlimited number of attempts
				Intent intent = new Intent(getContext(), ExamDoingActivity.class);
				intent.putExtra("examAndQuestionnaire", (Parcelable) examAndQuestionnaire);
				((Activity) getContext()).startActivityForResult(intent, REQUESTCODE_EXAM);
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
		private TextView tv_attend_exam;

		private TextView tv_exam_endtime;// 结束时间
	}
}
