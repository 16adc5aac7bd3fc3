/*
 * Drives the exam-taking screen under Robolectric. Most tests start a paper through
 * ExamScreens.take, then act on options, the next button, the action bar and dialogs, and check
 * the texts, the clock, local records and the score the server returns. The main looper is
 * advanced by hand with idle, and TestApp.waitFor polls until a condition holds. This lets timed
 * behaviour be checked without real waiting: the clock ticking, the move on after a wrong answer,
 * and hand-in when time runs out. Dialogs are found by title on the latest dialog shown.
 */
package com.brinovo.smartgate.ui;

import static com.brinovo.smartgate.ui.ExamScreens.option;
import static com.brinovo.smartgate.ui.ExamScreens.question;
import static com.brinovo.smartgate.ui.ExamScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.dao.ExamAllowTimeImpl;
import com.brinovo.smartgate.dao.ExamUserAnswerImpl;
import com.brinovo.smartgate.entity.ExamAndQuestionnaire;
import com.brinovo.smartgate.entity.ExamOrQnsPaperBean;
import com.brinovo.smartgate.framework.TestApp;
import com.brinovo.smartgate.ui.activity.ExamDoingActivity;
import com.brinovo.smartgate.ui.activity.NavigationDrawerActivity;
import com.brinovo.smartgate.utils.VCache;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExamDoingTest {

	private static final String SAFETY = "安全生产知识测验";

	/**
	 * Advances the main looper's clock by this much, so posted and delayed tasks such as the exam
	 * clock's ticks run as if that time had passed.
	 */
	private static void idle(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	/**
	 * The back and answer-sheet buttons live in the action bar's custom view, not the content
	 * view, so they are looked up there.
	 */
	private static View bar(Activity activity, int id) {
		return activity.getActionBar().getCustomView().findViewById(id);
	}

	/**
	 * Polls until the latest dialog is showing with this exact title, then returns it. A dialog
	 * not yet shown, or one with another title, does not match.
	 */
	private static Dialog dialog(String title) {
		TestApp.waitFor(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			TextView view = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.title);
			return view != null && title.equals(view.getText().toString());
		});
		return ShadowDialog.getLatestDialog();
	}

	private static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
	}

	/**
	 * The same button moves to the next question, and on the last one it hands in; its text then
	 * reads 交卷.
	 */
	private static void next(ExamDoingActivity exam) {
		exam.findViewById(R.id.next_question).performClick();
	}

	/**
	 * The clock reads 00:29:59 at start and 00:29:58 after one idle second. The activity opened
	 * again with the same intent shows 00:29:57, is back on question 2, and keeps question 1's
	 * first option selected.
	 */
	@Test
	public void examShowsItsQuestionsAndClockAndKeepsTheAnswersForReopening() {
		ActivityController<ExamDoingActivity> controller = ExamScreens.take(SAFETY);
		ExamDoingActivity exam = controller.get();
		assertEquals("一、单选题(共2题，总共20分)", text(exam, R.id.exam_title));
		assertTrue(question(exam).contains("<p>1、安全帽的主要作用是？</p>(10分)"));
		assertEquals("00:29:59", text(exam, R.id.tv_exam_total_time));
		// The previous button is hidden on the first question.
		assertEquals(View.GONE, exam.findViewById(R.id.previous_question).getVisibility());

		option(exam, 0).performClick();
		next(exam);
		assertTrue(question(exam).contains("2、发现火情首先应该？"));
		assertEquals(View.VISIBLE, exam.findViewById(R.id.previous_question).getVisibility());
		idle(Duration.ofSeconds(1));
		assertEquals("00:29:58", text(exam, R.id.tv_exam_total_time));
		// Destroying and rebuilding from the same intent checks what the activity stored for
		// reopening, not what it held in memory.
		controller.pause().stop().destroy();

		ExamDoingActivity again = ExamScreens.open(exam.getIntent()).get();
		assertTrue(question(again).contains("2、发现火情首先应该？"));
		assertEquals("00:29:57", text(again, R.id.tv_exam_total_time));
		again.findViewById(R.id.previous_question).performClick();
		assertTrue(question(again).contains("1、安全帽"));
		assertTrue(option(again, 0).isSelected());
		assertFalse(option(again, 1).isSelected());
	}

	/**
	 * This paper hides the clock. A wrong answer shows the standard answer, locks the options and
	 * counts the next button down, then moves to question 2 without another click.
	 */
	@Test
	public void wrongAnswerShowsTheStandardAnswerAndMovesOnAfterTheWait() {
		ExamDoingActivity exam = ExamScreens.take("消防知识考核").get();
		assertEquals(View.GONE, exam.findViewById(R.id.tv_exam_total_time).getVisibility());
		TextView nextButton = (TextView) exam.findViewById(R.id.next_question);
		option(exam, 1).performClick();
		next(exam);
		assertEquals("标准答案为：A", text(exam, R.id.right_question));
		assertFalse(option(exam, 0).isClickable());
		// waitFor keeps running the looper until the countdown reaches 01, and then until question
		// 2 appears.
		TestApp.waitFor(() -> nextButton.getText().toString().equals("下一题(01)"));
		TestApp.waitFor(() -> question(exam).contains("2、灭火器应放在？"));
		assertEquals(View.GONE, exam.findViewById(R.id.right_question).getVisibility());
		assertEquals(View.GONE, exam.findViewById(R.id.previous_question).getVisibility());

		option(exam, 1).performClick();
		next(exam);
		// On the last question no standard answer is shown, and the next button opens the hand-in
		// prompt instead.
		assertEquals(View.GONE, exam.findViewById(R.id.right_question).getVisibility());
		assertEquals("是否提交试卷？", message(dialog("提示")));
	}

	@Test
	public void answerSheetCountsTheAnswersAndJumpsToTheChosenQuestion() {
		ExamDoingActivity exam = ExamScreens.take(SAFETY).get();
		option(exam, 0).performClick();
		bar(exam, R.id.iv_commontitle_exam_answer_sheet).performClick();
		// The sheet is a fragment, so the looper is idled for its transaction to run before its
		// views are read.
		shadowOf(Looper.getMainLooper()).idle();
		View sheet = exam.findViewById(R.id.fl_answer_sheet);
		assertEquals(View.VISIBLE, sheet.getVisibility());
		assertEquals("共6题/100分", text(exam, R.id.tv_total));
		assertEquals("已答1题", text(exam, R.id.tv_has_answer));
		assertEquals("未答5题", text(exam, R.id.tv_no_answer));
		ExpandableListView questions = (ExpandableListView) exam.findViewById(R.id.answer_list);
		ExpandableListAdapter adapter = questions.getExpandableListAdapter();
		// One group per section, as group 3 opens section 四. Across them the paper has 6 questions
		// worth 100 points, with 1 answered.
		assertEquals(5, adapter.getGroupCount());
		assertEquals("1  已答", ((TextView) adapter.getChildView(0, 0, false, null, questions)).getText().toString());

		// Clicking a question in group 3 jumps to it. That fill-in question shows one edit per
		// blank, two here, and one second later the sheet is hidden.
		adapter.getChildView(3, 0, true, null, questions).performClick();
		assertEquals("四、填空题(共1题，总共20分)", text(exam, R.id.exam_title));
		assertTrue(question(exam).contains("1、灭火器压力表指针应在_一_区，消防通道宽度不小于_二_米。"));
		assertEquals(2, ((ViewGroup) exam.findViewById(R.id.edit)).getChildCount());
		idle(Duration.ofSeconds(1));
		assertEquals(View.INVISIBLE, sheet.getVisibility());
	}

	@Test
	public void theAnswerSheetsPaperComesBackWholeFromAParcel() {
		ExamDoingActivity exam = ExamScreens.take(SAFETY).get();
		bar(exam, R.id.iv_commontitle_exam_answer_sheet).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment sheet = exam.getSupportFragmentManager().findFragmentById(R.id.fl_answer_sheet);
		ExamOrQnsPaperBean paper = sheet.getArguments().getParcelable("examinfo");
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(paper, 0);
		// Writing leaves the position at the end, so it is rewound to 0 before reading the paper
		// back.
		parcel.setDataPosition(0);
		ExamOrQnsPaperBean back = parcel.readParcelable(ExamOrQnsPaperBean.class.getClassLoader());
		assertEquals(5, back.getExamInfo().size());
		assertEquals(1, back.getExamInfo().get(3).getQuestionInfo().size());
		assertEquals("Y", back.getShow_preQuestion());
	}

	@Test
	public void handingInShowsTheServersScoreWithWrongAnswersScoredAsWrong() {
		NavigationDrawerActivity main = ExamScreens.examMenu();
		ListView list = ExamScreens.list(main, R.id.content_frame);
		// Reads the row's attempt count before the exam. For example, "已参加次数:3/" gives group 1 =
		// "3", so after hand-in the row must contain "已参加次数:4/".
		Matcher attended = Pattern.compile("已参加次数:(\\d+)/").matcher(ExamScreens.texts(ExamScreens.row(list, SAFETY)));
		assertTrue(attended.find());
		ExamScreens.tap(list, SAFETY);
		Intent started = TestApp.started();
		ExamDoingActivity exam = ExamScreens.open(started).get();

		option(exam, 1).performClick(); // wrong: A is right
		next(exam);
		option(exam, 1).performClick();
		next(exam);
		option(exam, 0).performClick();
		// Question 3 takes two options.
		option(exam, 1).performClick();
		next(exam);
		option(exam, 1).performClick();
		next(exam);
		// Each blank is a group whose second child is its EditText.
		ViewGroup blanks = (ViewGroup) exam.findViewById(R.id.edit);
		((EditText) ((ViewGroup) blanks.getChildAt(0)).getChildAt(1)).setText("绿色");
		((EditText) ((ViewGroup) blanks.getChildAt(1)).getChildAt(1)).setText("4");
		next(exam);
		((EditText) exam.findViewById(R.id.tv_content)).setText("先喊\"救命\"，再断电");
		assertEquals("交卷", text(exam, R.id.next_question));

		// Back on an answered paper asks to hand in. The negative button keeps the activity open
		// and leaves the typed answer in place.
		exam.onBackPressed();
		Dialog ask = dialog("提示");
		assertEquals("确定要交卷吗？", message(ask));
		ask.findViewById(R.id.negative).performClick();
		assertFalse(exam.isFinishing());
		assertEquals("先喊\"救命\"，再断电", text(exam, R.id.tv_content));

		next(exam);
		dialog("提示").findViewById(R.id.positive).performClick();
		Dialog done = dialog("温馨提示");
		// The message reports only the objective score, which comes from the server after the
		// positive button is pressed.
		assertEquals("交卷成功，客观题得分：60分", message(done));
		done.findViewById(R.id.positive).performClick();
		assertTrue(exam.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(exam).getResultCode());
		// After hand-in, the local saved answers and this exam's saved remaining time are both
		// deleted.
		assertTrue(new ExamUserAnswerImpl(exam).findByCondition(null, null, null).isEmpty());
		assertTrue(new ExamAllowTimeImpl(exam).findRecord(VCache.getCacheUser(exam).getUid(), "e-safety").isEmpty());

		// Robolectric does not return the result to main by itself. receiveResult hands RESULT_OK
		// back, after which the row must show one more attempt.
		shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
		String now = "已参加次数:" + (Integer.parseInt(attended.group(1)) + 1) + "/";
		TestApp.waitFor(() -> ExamScreens.texts(ExamScreens.row(list, SAFETY)).contains(now));
	}

	@Test
	public void leavingWithoutAnswersAsksNothingAndDropsTheSavedClock() {
		ExamDoingActivity exam = ExamScreens.take(SAFETY).get();
		idle(Duration.ofSeconds(1));
		ExamAllowTimeImpl times = new ExamAllowTimeImpl(exam);
		String uid = VCache.getCacheUser(exam).getUid();
		// Matches the clock one second in: 00:29:58 is 29×60+58 = 1798 seconds.
		assertEquals("1798", times.findRecord(uid, "e-safety").get(0).getExamAllowTime());

		bar(exam, R.id.iv_commontitle_back).performClick();
		assertTrue(exam.isFinishing());
		// Back with no answers finishes at once without a dialog and drops the saved record.
		assertTrue(times.findRecord(uid, "e-safety").isEmpty());
	}

	/**
	 * The clock starts at 2 seconds, so 3 idle seconds run past zero. The paper is then handed in
	 * with no click, and the single answer scores 10.
	 */
	@Test
	public void runningOutOfTimeHandsTheExamIn() {
		ExamDoingActivity exam = ExamScreens.take("限时小测").get();
		assertEquals("00:00:02", text(exam, R.id.tv_exam_total_time));
		option(exam, 0).performClick();
		idle(Duration.ofSeconds(3));
		assertEquals("交卷成功，客观题得分：10分", message(dialog("温馨提示")));
	}

	@Test
	public void examPastItsAttemptLimitIsRefusedByTheServer() {
		// The list shows 期中考试 at 2/2 attempts and will not start it from there. Lowering
		// attendTimes to 1 gets past that check, so the refusal seen here must come from the
		// server.
		ListView list = ExamScreens.list(ExamScreens.examMenu(), R.id.content_frame);
		// a list row read before the last attempt was handed in elsewhere
		ExamAndQuestionnaire mid = (ExamAndQuestionnaire) list.getAdapter().getItem(ExamScreens.position(list, "期中考试"));
		mid.setAttendTimes(1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamDoingActivity.class)
				.putExtra("examAndQuestionnaire", (Parcelable) mid);
		// Started directly from the intent rather than through the list.
		ExamDoingActivity exam = Robolectric.buildActivity(ExamDoingActivity.class, intent).setup().get();
		Dialog refused = dialog("温馨提示");
		assertEquals("已达到最大考试次数", message(refused));
		refused.findViewById(R.id.positive).performClick();
		assertTrue(exam.isFinishing());
	}
}
