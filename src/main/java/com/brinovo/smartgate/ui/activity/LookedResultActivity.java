/*
 * Shows the result of an exam the user has already taken. The exam arrives as an intent extra, a
 * loading dialog appears, and a background message starts the network request. The background
 * handler turns the response into a success or failure UI message. The UI handler then hides the
 * dialog and writes the score line; when the response carries a paper, it also rebuilds the result
 * list as plain TextViews for each section header, question and answer summary. The exam and user
 * fields must be set in onCreate before the background message is sent, because the request reads
 * both.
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
import com.brinovo.smartgate.entity.ExamAndQuestionnaire;
import com.brinovo.smartgate.entity.ExamOrQnsPaperBean;
import com.brinovo.smartgate.entity.QuestionInfo;
import com.brinovo.smartgate.entity.TitleAndContent;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.framework.common.base.BaseWorkerFragmentActivity;
import com.brinovo.smartgate.network.httptask.ExamResultTask;
import com.brinovo.smartgate.utils.STextUtils;
import com.brinovo.smartgate.utils.VCache;
import com.brinovo.smartgate.widget.LoadingDialog;

import java.util.Map;

/**
 * 查看已参加考试的结果：成绩，以及服务器允许时的试卷、自己的答案和标准答案
 */
@SuppressLint("NewApi")
public class LookedResultActivity extends BaseWorkerFragmentActivity implements OnClickListener {

	/**
	 * Code for the background message that runs the result request; the two codes below are posted
	 * to the UI thread with its outcome.
	 */
	private static final int MSG_BACK_LOAD_RESULT = 0;
	private static final int MSG_UI_LOAD_SUCCESS = 1;
	private static final int MSG_UI_LOAD_FAIL = 2;

	/**
	 * Read from the "examAndQuestionnaire" extra; it supplies the name shown here and the exam and
	 * arrangement uids sent with the request.
	 */
	private ExamAndQuestionnaire exam;
	private VUser user;
	private TextView tv_exam_name, tv_exam_score;
	private LinearLayout ll_result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.looked_result_activity);
		exam = getIntent().getParcelableExtra("examAndQuestionnaire");
		user = VCache.getCacheUser(this);
		initActionbarView();
		tv_exam_name = (TextView) findViewById(R.id.tv_exam_name);
		tv_exam_score = (TextView) findViewById(R.id.tv_exam_score);
		ll_result = (LinearLayout) findViewById(R.id.ll_result);
		tv_exam_name.setText(exam.getExamName());
		// The dialog is hidden at the top of handleUiMessage, so both the success and the failure
		// path close it.
		LoadingDialog.show("正在加载中", getSupportFragmentManager());
		// The request runs in handleBackgroundMessage on the worker, not on the UI thread.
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
		tv_commontitle_title.setText("考试结果");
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
			// The request is built from the cached user's service URL and uid, plus the exam's uid
			// and arrangement uid.
			ExamResultTask.ExamResultResponse response = new ExamResultTask().request(user.getServiceUrl(),
					user.getUid(), exam.getExamUid(), exam.getExamarrangeUid());
			Message message = Message.obtain();
			if (response != null && response.isOk()) {
				message.what = MSG_UI_LOAD_SUCCESS;
				message.obj = response;
			} else {
				message.what = MSG_UI_LOAD_FAIL;
				// The failure text prefers the server's error message. It falls back to a fixed
				// message when the response is null or its message is empty.
				message.obj = response != null && !TextUtils.isEmpty(response.getErrorMsg()) ? response.getErrorMsg()
						: "获取考试结果失败";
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
			ExamResultTask.ExamResultResponse response = (ExamResultTask.ExamResultResponse) msg.obj;
			String score = response.getScore();
			// An empty score means the result is not yet released, and that notice is shown
			// instead; a score of "85" shows as 得分：85分.
			tv_exam_score.setText(TextUtils.isEmpty(score) ? "成绩未发布" : "得分：" + score + "分");
			// The paper is shown only when the server returns one; otherwise the page shows just
			// the exam name and the score line.
			if (response.getOnlineExamAndAnswer() != null) {
				showPaper(response.getOnlineExamAndAnswer());
			}
			break;
		case MSG_UI_LOAD_FAIL:
			tv_exam_score.setText((String) msg.obj);
			break;
		}
	}

	/**
	 * Clears the list first, so a second call replaces the content rather than appending to it.
	 * For each section i it writes a header numbered by STextUtils.int2StringSub(i), with the
	 * question count and total score. Each question then gets a block with its 1-based number,
	 * plain text, score and any options, followed by a line comparing the user's answer with the
	 * standard answer.
	 */
	private void showPaper(ExamOrQnsPaperBean paper) {
		ll_result.removeAllViews();
		Map<String, String> answers = paper.getUserAnswerMap();
		for (int i = 0; i < paper.getExamInfo().size(); i++) {
			TitleAndContent title = paper.getExamInfo().get(i);
			addText(STextUtils.int2StringSub(i) + "、" + title.getPagenodeName() + "(共" + title.getQuestionNum()
					+ "题，总共" + title.getTotalScore() + "分)");
			for (int j = 0; j < title.getQuestionInfo().size(); j++) {
				QuestionInfo question = title.getQuestionInfo().get(j);
				StringBuilder sb = new StringBuilder();
				sb.append(j + 1).append("、").append(plain(question.getQuestionText())).append("(")
						.append(question.getPaperquestionScore()).append("分)");
				if (question.getAnswerList() != null) {
					for (AnswerInfo option : question.getAnswerList()) {
						sb.append("\n").append(option.getSelectanswerValue()).append(". ")
								.append(plain(option.getSelectanswerText()));
					}
				}
				addText(sb);
				// The user's answers are keyed by question uid; a missing or empty entry is shown
				// as 未答.
				String answer = answers.get(question.getQuestionUid());
				String standard = question.getStandardAnswer();
				StringBuilder result = new StringBuilder("你的答案：").append(TextUtils.isEmpty(answer) ? "未答" : answer);
				// A correct/wrong verdict appears only when a standard answer exists, and it uses
				// exact string equality. For example, standard "AB" against answer "BA" is marked
				// wrong. An unanswered question that has a standard answer is also marked wrong,
				// because equals(null) is false.
				if (!TextUtils.isEmpty(standard)) {
					result.append("\n标准答案：").append(standard);
					result.append(standard.equals(answer) ? "  回答正确" : "  回答错误");
				}
				addText(result);
			}
		}
	}

	// 题目和选项是HTML，这里只显示文字
	private static String plain(String html) {
		// Null becomes an empty string, so the concatenations never print "null". Markup is
		// stripped by Html.fromHtml and surrounding whitespace is trimmed.
		return html == null ? "" : Html.fromHtml(html).toString().trim();
	}

	/**
	 * Appends one TextView with 8px top and bottom padding to ll_result; entries appear in the
	 * order callers add them.
	 */
	private void addText(CharSequence text) {
		TextView tv = new TextView(this);
		tv.setPadding(0, 8, 0, 8);
		tv.setText(text);
		ll_result.addView(tv);
	}
}
