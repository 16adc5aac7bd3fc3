/*
 * Robolectric tests that walk zhangsan's exam screens (a lesson's exams and homework, the
 * finished-exam list, search from the exam menu, and the result screen) against the app's server
 * replies. Row and paper contents are compared as the strings ExamScreens.texts builds, where
 * every visible TextView adds its text and a "|". Clicks that start a screen are checked either
 * through the started intent or by taking the activity from TestApp.next. Result screens are read
 * only after result() has waited for the score text.
 */
package com.brinovo.smartgate.ui;

import static com.brinovo.smartgate.ui.ExamScreens.row;
import static com.brinovo.smartgate.ui.ExamScreens.text;
import static com.brinovo.smartgate.ui.ExamScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.framework.TestApp;
import com.brinovo.smartgate.ui.activity.ExamAndWorkActivity;
import com.brinovo.smartgate.ui.activity.ExamDoingActivity;
import com.brinovo.smartgate.ui.activity.NavigationDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExamResultTest {

	/**
	 * Reads a view from the custom view set on the activity's action bar, where the title buttons
	 * and the search field are looked up.
	 */
	private static View bar(Activity activity, int id) {
		return activity.getActionBar().getCustomView().findViewById(id);
	}

	/** The result screen that the app opened last, once the server answered. */
	private static Activity result() {
		Activity result = TestApp.next();
		// The score view stays empty until the server's reply is applied. A refused paper also
		// fills it, with the refusal message, so the wait ends in that case too.
		TestApp.waitFor(() -> text(result, R.id.tv_exam_score).length() > 0);
		return result;
	}

	@Test
	public void lessonExamsAndHomeworkWithTheirFinishedListAndResult() {
		TestApp.setUp();
		TestApp.loggedIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamAndWorkActivity.class)
				.putExtra("lessonUid", "L-001").putExtra("trainLessonUid", "TL-001");
		ExamAndWorkActivity lesson = Robolectric.buildActivity(ExamAndWorkActivity.class, intent).setup().get();
		ListView list = ExamScreens.list(lesson, android.R.id.content);
		// ExamScreens.position checks every adapter position except the last, so only the first
		// two of these three entries can be found by name.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("第一章单元测验|时长:不计时　总分:20分|已参加次数:1/-|开始时间:|结束时间:|参加考试|",
				texts(row(list, "第一章单元测验")));
		// Only the button area of the homework row is clicked. The intent is read with
		// getNextStartedActivity, which takes it off the queue without creating ExamDoingActivity.
		row(list, "第一章课后作业").findViewById(R.id.rl_right).performClick();
		Intent exam = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ExamDoingActivity.class.getName(), exam.getComponent().getClassName());

		bar(lesson, R.id.iv_commontitle_finished).performClick();
		ListView finished = ExamScreens.list((FragmentActivity) TestApp.next(), R.id.new_best);
		assertEquals("第一章单元测验|时长:0分钟　总分:20分|已参加次数:1/-|开始时间:|结束时间:|10分|查看结果|",
				texts(row(finished, 0)));
		row(finished, 0).findViewById(R.id.rl_right).performClick();
		Activity result = result();
		assertEquals("得分：10分", text(result, R.id.tv_exam_score));
		String paper = texts(result.findViewById(R.id.ll_result));
		// Checks one wrong answer: the question with its score in brackets and options A and B,
		// then the given answer B against the standard answer A.
		assertTrue(paper.contains("1、发现火情应拨打？(10分)\nA. 119\nB. 110|你的答案：B\n标准答案：A  回答错误|"));
		// A second question answered B against B must be marked correct.
		assertTrue(paper.contains("你的答案：B\n标准答案：B  回答正确|"));
	}

	@Test
	public void finishedExamsShowPublishedScoresAndOpenTheResultsTheServerAllows() {
		// examMenu calls TestApp.setUp and loggedIn again, so this test does not depend on state
		// left by the others.
		NavigationDrawerActivity main = ExamScreens.examMenu();
		bar(main, R.id.iv_commontitle_finished).performClick();
		ListView list = ExamScreens.list((FragmentActivity) TestApp.next(), R.id.new_best);
		View mid = row(list, "期中考试");
		// A published score shows in the type field and makes the hint visible. The unpublished
		// exam below gets the not-published label and no hint.
		assertEquals("20分", ((TextView) mid.findViewById(R.id.tv_choose_type)).getText().toString());
		assertEquals(View.VISIBLE, mid.findViewById(R.id.tv_quesnaire_hint).getVisibility());
		View fire = row(list, "消防知识考核");
		assertEquals("未发布", ((TextView) fire.findViewById(R.id.tv_choose_type)).getText().toString());
		assertEquals(View.GONE, fire.findViewById(R.id.tv_quesnaire_hint).getVisibility());

		ExamScreens.tap(list, "期中考试");
		Activity result = result();
		assertEquals("期中考试", text(result, R.id.tv_exam_name));
		assertEquals("得分：20分", text(result, R.id.tv_exam_score));
		assertTrue(texts(result.findViewById(R.id.ll_result)).startsWith("一、单选题(共2题，总共20分)|"));

		fire.findViewById(R.id.rl_right).performClick(); // the button opens only what may be seen
		// started() is null here, so the button of an exam that may not be viewed started no
		// screen.
		assertEquals(null, TestApp.started());
		ExamScreens.tap(list, "消防知识考核"); // the row opens the result screen whatever the exam allows
		Activity refused = result();
		// The refusal is written into the score view, and the paper layout shows no visible text.
		assertEquals("该考试不允许查看试卷", text(refused, R.id.tv_exam_score));
		assertEquals("", texts(refused.findViewById(R.id.ll_result)));
	}

	@Test
	public void searchFromTheExamMenuListsTheMatchingExams() {
		NavigationDrawerActivity main = ExamScreens.examMenu();
		bar(main, R.id.iv_find_search).performClick();
		// The search icon reveals the search layout inside the same action bar view.
		assertEquals(View.VISIBLE, bar(main, R.id.layout_commontitle_search).getVisibility());
		TextView keys = (TextView) bar(main, R.id.tv_search_keys);
		keys.setText("考核");
		// The search starts only on the IME search action, not on setText, and it opens its
		// results as a new activity.
		keys.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Activity search = TestApp.next();
		ListView list = ExamScreens.list((FragmentActivity) search, R.id.new_best);
		// Two entries for the keyword, the last of which position() does not search.
		assertEquals(2, list.getAdapter().getCount());
		ExamScreens.tap(list, "消防知识考核");
		// From search results a row starts ExamDoingActivity directly. From the finished list, a
		// row opens the result screen instead.
		assertEquals(ExamDoingActivity.class.getName(), TestApp.started().getComponent().getClassName());
	}
}
