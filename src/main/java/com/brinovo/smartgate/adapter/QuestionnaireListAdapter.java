/*
 * Lists open questionnaires with a 参加调查 label on each row. Tapping a row's right-hand panel starts
 * QuestionnaireDoingActivity for a result only when the record's attend flag is "N" and it has a
 * questionnaire UID. Otherwise a short toast says the user has already taken part. The result goes
 * back to the activity that owns the adapter's context under request code 98.
 */
package com.brinovo.smartgate.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.app.SArrayAdapter;
import com.brinovo.smartgate.entity.ExamAndQuestionnaire;
import com.brinovo.smartgate.ui.activity.QuestionnaireDoingActivity;
import com.brinovo.smartgate.widget.SToast;

public class QuestionnaireListAdapter extends SArrayAdapter<ExamAndQuestionnaire> implements OnClickListener{

	private int hashCode;
	
	public QuestionnaireListAdapter(Context context) {
		super(context);
	}
	
	/**
	 * The host activity compares this code in its result handling to recognise returns from the
	 * questionnaire screen.
	 */
	private static final int REQUESTCODE_QUESTIONAIRE=98;//考试、问卷的请求码

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = getLayoutInflater().inflate(R.layout.questionnaire_list_item, null);
			holder.tv_quesnaire_title = (TextView) convertView.findViewById(R.id.tv_quesnaire_title);
			holder.tv_quesnaire_endtime = (TextView) convertView.findViewById(R.id.tv_quesnaire_endtime);
			holder.rl_right = (RelativeLayout) convertView.findViewById(R.id.rl_right);
			holder.tv_choose_type = (TextView) convertView.findViewById(R.id.tv_choose_type);
			holder.tv_quesnaire_hint = (TextView) convertView.findViewById(R.id.tv_quesnaire_hint);
			holder.tv_attend_quesnaire=(TextView) convertView.findViewById(R.id.tv_attend_quesnaire);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Sets the selector background on every bind so recycled rows keep the same pressed look.
		convertView.setBackgroundResource(R.drawable.selector_listview_item_common_bg);
		ExamAndQuestionnaire data = getItem(position);
		if(data.getExamName().hashCode() <0){
			 hashCode = (data.getExamName().hashCode()) * -1;
		}else{
			 hashCode = (data.getExamName().hashCode());
		}
		// The panel's tag carries the row's record, because onClick has no other way to know which
		// row was tapped.
		holder.rl_right.setTag(data);
		holder.tv_quesnaire_title.setText(data.getExamName());
		holder.tv_quesnaire_endtime.setText("截止时间："+data.getBeginTime());
		// Forced visible on each bind because the shared row layout may hide this label.
		holder.tv_attend_quesnaire.setVisibility(View.VISIBLE);
		holder.tv_attend_quesnaire.setText("参加调查");
		holder.tv_choose_type.setBackgroundResource(R.drawable.survey_button);
		holder.rl_right.setOnClickListener(this);
		return convertView;
	}

	private static class ViewHolder {
		private TextView tv_quesnaire_title;
		private TextView tv_quesnaire_hint;
		private TextView tv_choose_type;
		private TextView tv_quesnaire_endtime;
		private TextView tv_attend_quesnaire;
		private RelativeLayout rl_right;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) { // 监听事件处理
		case R.id.rl_right://参与调查
			ExamAndQuestionnaire examInfo=(ExamAndQuestionnaire) v.getTag();
			// Both conditions must hold: an attend flag of "Y" or null, or an empty or null UID,
			// leads to the toast instead.
			if("N".equals(examInfo.getAttendTime())&&!TextUtils.isEmpty(examInfo.getQuesnaireUid())){
				Intent intent=new Intent(getContext(),QuestionnaireDoingActivity.class);
				// The record is cast to Parcelable to travel in the intent. The context is cast to
				// Activity so the result comes back to it; any other context type fails the cast.
				intent.putExtra("examAndQuestionnaire", (Parcelable) examInfo);
				((Activity) getContext()).startActivityForResult(intent,REQUESTCODE_QUESTIONAIRE);
			}else{
				// Shows the "already taken part" message briefly when launching is refused.
				SToast.makeText(getContext(), "你已经参加过了", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	
	
	}


}
