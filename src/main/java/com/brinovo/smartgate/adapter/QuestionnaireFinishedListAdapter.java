/*
 * Lists questionnaires that are already finished. Each row shows the name, a deadline line built
 * from getBeginTime, a 查看结果 hint, and either the score or an ended label. Items and the inflater
 * come from the SArrayAdapter base. The adapter itself listens for clicks on each row's right-hand
 * panel. That panel carries its ExamAndQuestionnaire in its tag, and onClick reads it back to open
 * QuestionnaireResultActivity with that questionnaire's UID.
 */
package com.brinovo.smartgate.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.app.SArrayAdapter;
import com.brinovo.smartgate.entity.ExamAndQuestionnaire;
import com.brinovo.smartgate.ui.activity.QuestionnaireResultActivity;

public class QuestionnaireFinishedListAdapter extends SArrayAdapter<ExamAndQuestionnaire> implements OnClickListener{

	private Context mContext;
	
	private int hashCode;
	
	public QuestionnaireFinishedListAdapter(Context context) {
		super(context);
		mContext=context;
	}
	
	
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = getLayoutInflater().inflate(R.layout.questionnaire_list_item, null);
			holder.tv_quesnaire_title = (TextView) convertView.findViewById(R.id.tv_quesnaire_title);
			holder.tv_quesnaire_endtime = (TextView) convertView.findViewById(R.id.tv_quesnaire_endtime);
			holder.rl_right = (RelativeLayout) convertView.findViewById(R.id.rl_right);
			holder.tv_quesnaire_hint = (TextView) convertView.findViewById(R.id.tv_quesnaire_hint);
			holder.tv_choose_type = (TextView) convertView.findViewById(R.id.tv_choose_type);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Sets the selector background on every bind, so new and recycled rows look the same when
		// pressed.
		convertView.setBackgroundResource(R.drawable.selector_listview_item_common_bg);
		ExamAndQuestionnaire data = getItem(position);
		if(data.getExamName().hashCode() <0){
			 hashCode = (data.getExamName().hashCode()) * -1;
		}else{
			 hashCode = (data.getExamName().hashCode());
		}
		holder.tv_quesnaire_title.setText(data.getExamName());
		// Both views are made visible on each bind because this shared layout may hide them.
		holder.tv_choose_type.setVisibility(View.VISIBLE);
		holder.tv_quesnaire_hint.setVisibility(View.VISIBLE);
		holder.tv_quesnaire_endtime.setText("截止时间："+data.getBeginTime());
		holder.tv_quesnaire_hint.setText("查看结果");
		// A non-empty score shows with the 分 suffix, so "85" becomes "85分". Null or empty shows
		// 已结束 in dark gray instead.
		if (!TextUtils.isEmpty(data.getScore())) {
			holder.tv_choose_type.setText(data.getScore()+"分");
		}else {
			holder.tv_choose_type.setText("已结束");
			holder.tv_choose_type.setTextColor(Color.DKGRAY);
		}
		// The tag must be set before clicks can arrive, because onClick gets the row's data only
		// from the tag.
		holder.rl_right.setTag(data);
		holder.rl_right.setOnClickListener(this);
		return convertView;
	}

	private static class ViewHolder {
		private TextView tv_quesnaire_title;
		private TextView tv_quesnaire_hint;
		private TextView tv_choose_type;
		private TextView tv_quesnaire_endtime;
		private RelativeLayout rl_right;
	}

	@Override
	public void onClick(View v) {
		// Only the right-hand panel is handled; any other view id falls through to default and
		// does nothing.
		switch (v.getId()) { // 监听事件处理
		case R.id.rl_right:
			ExamAndQuestionnaire tag = (ExamAndQuestionnaire) v.getTag();
			Intent intent=new Intent(getContext(),QuestionnaireResultActivity.class);
			// The result screen gets the questionnaire UID under the key quesnaireUid.
			intent.putExtra("quesnaireUid", tag.getQuesnaireUid());
			getContext().startActivity(intent);
			break;

		default:
			break;
		}
	}
	

}
