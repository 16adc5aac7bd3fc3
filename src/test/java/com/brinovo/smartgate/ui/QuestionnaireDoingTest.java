/*
 * Tests the questionnaire-taking screen as it is reached from the questionnaire menu. take() opens
 * the menu's list and taps a row's right button. It then builds the doing activity from the intent
 * the menu started for a result, and waits for the first question. next() taps the next button,
 * checks the toast it produced, and reports whether the question text changed. The tests step
 * through choice, multi-choice, score and text questions, then hand in against the stub server's
 * stored school record. The last test edits that stored paper and puts it back in a finally block.
 */
package com.brinovo.smartgate.ui;

import static com.brinovo.smartgate.ui.ExamScreens.row;
import static com.brinovo.smartgate.ui.ExamScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.framework.TestApp;
import com.brinovo.smartgate.stub.StubServer;
import com.brinovo.smartgate.ui.activity.NavigationDrawerActivity;
import com.brinovo.smartgate.ui.activity.QuestionnaireDoingActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuestionnaireDoingTest {

	/**
	 * Set by take() and kept so the second test can hand the result back to the menu and tap its
	 * list again.
	 */
	private NavigationDrawerActivity main;
	private ListView list;
	private IntentForResult started;

	/** The questionnaire with that title started from the open list's button, its first question shown. */
	private QuestionnaireDoingActivity take(String title) {
		main = ExamScreens.questionnaireMenu();
		list = ExamScreens.list(main, R.id.content_frame);
		row(list, title).findViewById(R.id.rl_right).performClick();
		// The intent the menu launched serves twice: here to build the doing screen, and later in
		// receiveResult so the menu treats the result as the answer to that launch.
		started = shadowOf(main).getNextStartedActivityForResult();
		QuestionnaireDoingActivity qns = Robolectric.buildActivity(QuestionnaireDoingActivity.class, started.intent)
				.setup().get();
		// The question text is filled in after the screen is set up, so callers only read it once
		// it is non-empty.
		TestApp.waitFor(() -> text(qns, R.id.content).length() > 0);
		return qns;
	}

	/**
	 * The answer options are the children of answerlayout in display order, so index 0 is the
	 * first option shown.
	 */
	private static TextView option(Activity qns, int index) {
		return (TextView) ((ViewGroup) qns.findViewById(R.id.answerlayout)).getChildAt(index);
	}

	/** Next question; true when it moved on, false when a check kept the question (the toast says why). */
	private static boolean next(Activity qns, String refusal) {
		// The question text before the tap is the reference: a changed text means the screen moved
		// on, and the same text means a check kept it.
		String before = text(qns, R.id.content);
		// Clearing earlier toasts makes a null latest toast mean this tap showed none, which is
		// what passing null as refusal asserts.
		ShadowToast.reset();
		qns.findViewById(R.id.next_question).performClick();
		assertEquals(refusal, ShadowToast.getTextOfLatestToast());
		return !before.equals(text(qns, R.id.content));
	}

	@Test
	public void eachQuestionTypeKeepsItsMandatoryAndRangeChecks() {
		QuestionnaireDoingActivity qns = take("教学满意度调查");
		assertEquals("一、基本情况", text(qns, R.id.exam_title));
		assertTrue(text(qns, R.id.content).startsWith("1、您的年级是？"));
		// Single choice with nothing picked is refused with the not-chosen toast, and the question
		// stays.
		assertFalse(next(qns, "还没选择答案"));
		option(qns, 1).performClick();
		assertTrue(next(qns, null));
		assertTrue(text(qns, R.id.content).startsWith("2、您每周上网课多长时间？"));
		assertFalse(next(qns, "还没选择答案")); // the first question's choice does not answer this one

		option(qns, 2).performClick();
		assertTrue(next(qns, null));
		assertEquals("二、课程评价", text(qns, R.id.exam_title));
		// The multi-choice section is mandatory and shows its own toast, which differs from the
		// single-choice one.
		assertFalse(next(qns, "必答题，必须填写答案才能进行下一题"));
		option(qns, 0).performClick();
		option(qns, 3).performClick();
		assertTrue(next(qns, null));

		// The score question's edit container holds the input at index 0 and the allowed-range
		// hint at index 1.
		ViewGroup edit = (ViewGroup) qns.findViewById(R.id.edit);
		EditText score = (EditText) edit.getChildAt(0);
		assertEquals("(分数范围：1-10)", ((TextView) edit.getChildAt(1)).getText().toString());
		// 11 is above the 1 to 10 range, so it is refused and the field is emptied, as the next
		// line checks.
		score.setText("11");
		assertFalse(next(qns, "填写分数超过试题的允许范围"));
		assertEquals("", score.getText().toString());
		// Because the refused score was cleared, the next tap meets an empty field and gets the
		// not-filled toast.
		assertFalse(next(qns, "还没填写答案"));
		score.setText("8");
		assertTrue(next(qns, null));
		assertEquals("三、填空题", text(qns, R.id.exam_title));
		// On the last question the next button turns into the hand-in button.
		assertEquals("交卷", text(qns, R.id.next_question));

		// Two steps back from the text question pass the score question and reach the multi-choice
		// one, whose picks 0 and 3 must still be selected.
		qns.findViewById(R.id.pre_question).performClick();
		qns.findViewById(R.id.pre_question).performClick();
		assertTrue(text(qns, R.id.content).startsWith("1、您喜欢哪些授课方式？"));
		assertTrue(option(qns, 0).isSelected() && option(qns, 3).isSelected() && !option(qns, 1).isSelected());
	}

	@Test
	public void submittingThanksAndTheListThenRefusesTheQuestionnaire() throws Exception {
		QuestionnaireDoingActivity qns = take("图书馆服务调查");
		option(qns, 0).performClick();
		assertTrue(next(qns, null));
		assertEquals("交卷", text(qns, R.id.next_question));
		assertFalse(next(qns, "还没填写答案"));
		((EditText) qns.findViewById(R.id.tv_content)).setText("多一些\"科普\"书 & 杂志");
		// On the last question this tap hands the questionnaire in rather than moving on, so the
		// test waits for the screen to finish.
		qns.findViewById(R.id.next_question).performClick();
		TestApp.waitFor(() -> qns.isFinishing());
		assertEquals("提交成功，感谢您的参与", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(qns).getResultCode());

		// The stub store appends submissions under the school, so the last entry is the one just
		// handed in.
		JSONArray kept = StubServer.store().schoolByNumber("10001").getJSONArray("qns_submissions");
		JSONObject last = kept.getJSONObject(kept.length() - 1);
		assertEquals("qn-library", last.getString("quesnaire_uid"));
		// Choice answers are stored as the option uid and text answers as typed, with the quotes
		// escaped inside the JSON string.
		assertEquals("[{\"qid\":\"qq-l1\",\"a\":\"qq-l1-1\"},{\"qid\":\"qq-l2\",\"a\":\"多一些\\\"科普\\\"书 & 杂志\"}]",
				last.getJSONArray("answers").toString());

		// Passing RESULT_OK back makes the menu reload its list; the footer leaves its loading
		// text once the reload is done.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
		TestApp.waitFor(() -> !text(main, R.id.pulldown_footer_text).equals("加载中..."));
		ShadowToast.reset();
		row(list, "图书馆服务调查").findViewById(R.id.rl_right).performClick();
		// After the reload the same row counts as attended and is refused.
		assertEquals("你已经参加过了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anOptionalLastChoiceLeftOpenStillHandsTheQuestionnaireIn() throws Exception {
		StubServer.start();
		// The stored paper is changed before take() opens the screen, so the screen loads the
		// extra question.
		JSONObject school = StubServer.store().schoolByNumber("10001");
		JSONArray questions = school.getJSONObject("qns_papers").getJSONObject("qp-library").getJSONArray("sections")
				.getJSONObject(0).getJSONArray("questions");
		JSONArray handedIn = school.getJSONArray("qns_submissions");
		// Emptying the submissions makes the count after handing in exactly one; the old array is
		// kept for the finally block.
		school.put("qns_submissions", new JSONArray());
		// The added question is optional multi-choice and comes after the text question, so it
		// becomes the last one.
		questions.put(new JSONObject().put("uid", "qq-l3").put("type", "multi").put("mandatory", "N")
				.put("title", "<p>您还用图书馆的哪些服务？</p>").put("options", new JSONArray().put("借阅").put("自习")));
		try {
			QuestionnaireDoingActivity qns = take("图书馆服务调查");
			option(qns, 0).performClick();
			assertTrue(next(qns, null));
			((EditText) qns.findViewById(R.id.tv_content)).setText("科普书");
			assertTrue(next(qns, null));
			assertEquals("交卷", text(qns, R.id.next_question));
			// Nothing is picked on the optional question, yet the tap hands in without a refusal.
			qns.findViewById(R.id.next_question).performClick();
			TestApp.waitFor(() -> qns.isFinishing());
			assertEquals(1, school.getJSONArray("qns_submissions").length());
		} finally {
			// The paper had two questions before, so index 2 is the one added above; removing it
			// restores the store for other tests.
			questions.remove(2);
			school.put("qns_submissions", handedIn);
		}
	}
}
