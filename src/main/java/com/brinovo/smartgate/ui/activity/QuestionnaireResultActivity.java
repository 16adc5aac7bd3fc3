/*
 * Shows a questionnaire the user already submitted, identified by the "quesnaireUid" extra. A
 * loading dialog appears and a background request fetches the result, which counts as success only
 * when it carries a paper. On success the UI handler sets the title and submit time, then lists
 * each section's questions with the user's answer as plain TextViews. On failure the error text
 * goes into the time line. Answers are looked up by question uid and turned into readable text by
 * answerText.
 */
package com.brinovo.smartgate.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.entity.AnswerInfo;
import com.brinovo.smartgate.entity.ExamOrQnsPaperBean;
import com.brinovo.smartgate.entity.QuestionInfo;
import com.brinovo.smartgate.entity.TitleAndContent;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.framework.common.base.BaseWorkerFragmentActivity;
import com.brinovo.smartgate.network.httptask.QuestionnaireResultTask;
import com.brinovo.smartgate.utils.STextUtils;
import com.brinovo.smartgate.utils.VCache;
import com.brinovo.smartgate.widget.LoadingDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 查看已参加问卷的结果：问卷的题目和自己提交的回答
 */
@SuppressLint("NewApi")
public class QuestionnaireResultActivity extends BaseWorkerFragmentActivity implements OnClickListener {

	/**
	 * Background code for the request; the other two are UI codes carrying its outcome.
	 */
	private static final int MSG_BACK_LOAD_RESULT = 0;
	private static final int MSG_UI_LOAD_SUCCESS = 1;
	private static final int MSG_UI_LOAD_FAIL = 2;

	private String quesnaireUid;
	private VUser user;
	private TextView tv_result_title, tv_result_time;
	private LinearLayout ll_result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.questionnaire_result_activity);
		quesnaireUid = getIntent().getStringExtra("quesnaireUid");
		user = VCache.getCacheUser(this);
		initActionbarView();
		tv_result_title = (TextView) findViewById(R.id.tv_result_title);
		tv_result_time = (TextView) findViewById(R.id.tv_result_time);
		ll_result = (LinearLayout) findViewById(R.id.ll_result);
		LoadingDialog.show("正在加载中", getSupportFragmentManager());
		// The dialog is hidden first thing in handleUiMessage, whichever outcome arrives.
		sendEmptyBackgroundMessage(MSG_BACK_LOAD_RESULT);
	}

	private void initActionbarView() {
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		ViewGroup view = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.common_title_bar, null);
		view.findViewById(R.id.iv_commontitle_left).setVisibility(View.GONE);
		TextView tv_commontitle_title = (TextView) view.findViewById(R.id.tv_commontitle_center_title);
		tv_commontitle_title.setText("调查结果");
		tv_commontitle_title.setVisibility(View.VISIBLE);
		ImageView iv_commontitle_back = (ImageView) view.findViewById(R.id.iv_commontitle_back);
		iv_commontitle_back.setVisibility(View.VISIBLE);
		iv_commontitle_back.setOnClickListener(this);
		getActionBar().setCustomView(view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_commontitle_back:
			onBackPressed();
			break;
		}
	}

	@Override
	protected void handleBackgroundMessage(Message msg) {
		switch (msg.what) {
		case MSG_BACK_LOAD_RESULT:
			QuestionnaireResultTask.QuestionnaireResultResponse response = new QuestionnaireResultTask().request(
					user.getServiceUrl(), user.getUid(), quesnaireUid);
			Message message = Message.obtain();
			// A missing paper counts as failure, so the success path can pass the paper straight
			// to showAnswers.
			if (response != null && response.isOk() && response.getPaper() != null) {
				message.what = MSG_UI_LOAD_SUCCESS;
				message.obj = response;
			} else {
				message.what = MSG_UI_LOAD_FAIL;
				message.obj = response != null && !TextUtils.isEmpty(response.getErrorMsg()) ? response.getErrorMsg()
						: "获取调查结果失败";
			}
			sendUiMessage(message);
			break;
		}
	}

	@Override
	protected void handleUiMessage(Message msg) {
		LoadingDialog.hide(getSupportFragmentManager());
		switch (msg.what) {
		case MSG_UI_LOAD_SUCCESS:
			QuestionnaireResultTask.QuestionnaireResultResponse response = (QuestionnaireResultTask.QuestionnaireResultResponse) msg.obj;
			tv_result_title.setText(response.getTitle());
			tv_result_time.setText("提交时间：" + response.getSubmitTime());
			showAnswers(response.getPaper());
			break;
		case MSG_UI_LOAD_FAIL:
			// The error goes into the time view, and the title stays empty.
			tv_result_time.setText((String) msg.obj);
			break;
		}
	}

	/**
	 * Clears the list first; a null section list or question list is treated as empty. Question
	 * titles pass through Html.fromHtml and are trimmed, and numbering restarts at 1 in each
	 * section.
	 */
	private void showAnswers(ExamOrQnsPaperBean paper) {
		ll_result.removeAllViews();
		Map<String, String> answers = paper.getUserAnswerMap();
		for (int i = 0; paper.getExamInfo() != null && i < paper.getExamInfo().size(); i++) {
			TitleAndContent title = paper.getExamInfo().get(i);
			addText(STextUtils.int2StringSub(i) + "、" + title.getPagenodeName());
			List<QuestionInfo> questions = title.getQuestionInfo();
			for (int j = 0; questions != null && j < questions.size(); j++) {
				QuestionInfo question = questions.get(j);
				addText((j + 1) + "、" + Html.fromHtml(question.getTitle()).toString().trim());
				addText("你的回答：" + answerText(question, answers.get(question.getQuestionUid())));
			}
		}
	}

	// 选择题的回答是选项的uid（多选以|分隔），显示为选项文字；分数题加上"分"
	private static String answerText(QuestionInfo question, String answer) {
		// With options, the answer is split on "|" and the titles of the chosen options are joined
		// with "、" in the options' own order, not the answer's. For example, answer "b|a" with
		// options a=Yes, b=No gives "Yes、No", and uids that match no option yield an empty string.
		// Without options, a question type uid starting with "score" gets 分 appended, so "4"
		// becomes "4分".
		if (TextUtils.isEmpty(answer)) {
			return "未作答";
		}
		if (question.getAnswerList() != null) {
			// The pipe is escaped because String.split takes a regular expression, in which a bare
			// | would match the empty string.
			List<String> chosen = Arrays.asList(answer.split("\\|"));
			StringBuilder sb = new StringBuilder();
			for (AnswerInfo option : question.getAnswerList()) {
				if (chosen.contains(option.getOption_uid())) {
					sb.append(sb.length() == 0 ? "" : "、").append(option.getTitle());
				}
			}
			return sb.toString();
		}
		return question.getQuestion_type_uid().startsWith("score") ? answer + "分" : answer;
	}

	/**
	 * Appends one TextView with 8px top and bottom padding to ll_result, in call order.
	 */
	private void addText(CharSequence text) {
		TextView tv = new TextView(this);
		tv.setPadding(0, 8, 0, 8);
		tv.setText(text);
		ll_result.addView(tv);
	}
}
