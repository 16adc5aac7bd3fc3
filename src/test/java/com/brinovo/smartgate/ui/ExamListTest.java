/*
 * Checks the exam list on the main screen: its rows and paging footer, and which taps start
 * ExamDoingActivity and with what request. It also covers the attempt-limit toasts that start
 * nothing, and starting an exam from the search screen. Before each test, setUp opens the main
 * screen on the exam menu and keeps its list.
 */
package com.brinovo.smartgate.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.entity.ExamAndQuestionnaire;
import com.brinovo.smartgate.framework.TestApp;
import com.brinovo.smartgate.ui.activity.ExamDoingActivity;
import com.brinovo.smartgate.ui.activity.ExamSearchActivity;
import com.brinovo.smartgate.ui.activity.NavigationDrawerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExamListTest {

	private NavigationDrawerActivity main;
	private ListView list;

	@Before
	public void setUp() {
		main = ExamScreens.examMenu();
		list = ExamScreens.list(main, R.id.content_frame);
	}

	/**
	 * Position 10 is the footer. Clicking it loads one more exam, so the count goes from 11 to 12,
	 * 每周测验7 takes position 10 and the footer moves to 11. Clicking the footer again finds nothing
	 * more to load.
	 */
	@Test
	public void pendingListShowsTheExamsAndTheFooterLoadsTheNextPage() {
		assertEquals(11, list.getAdapter().getCount());
		assertEquals("期中考试|时长:60分钟　总分:20分|已参加次数:2/2|开始时间:|结束时间:|参加考试|",
				ExamScreens.texts(ExamScreens.row(list, "期中考试")));
		assertEquals("加载更多|", ExamScreens.texts(ExamScreens.row(list, 10)));

		list.performItemClick(ExamScreens.row(list, 10), 10, 10);
		TestApp.waitFor(() -> list.getAdapter().getCount() == 12);
		assertEquals(10, ExamScreens.position(list, "每周测验7"));
		list.performItemClick(ExamScreens.row(list, 11), 11, 11);
		TestApp.waitFor(() -> ExamScreens.texts(ExamScreens.row(list, 11)).equals("已经加载完全|"));
	}

	/**
	 * Both the row and its right-hand button start ExamDoingActivity for a result with request
	 * code 99, passing that row's exam as a parcelable extra.
	 */
	@Test
	public void rowAndButtonStartTheExamForTheMainScreensResult() {
		ExamScreens.tap(list, "安全生产知识测验");
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(99, started.requestCode);
		assertEquals(ExamDoingActivity.class.getName(), started.intent.getComponent().getClassName());
		ExamAndQuestionnaire exam = started.intent.getParcelableExtra("examAndQuestionnaire");
		assertEquals("a-safety", exam.getExamarrangeUid());

		ExamScreens.row(list, "消防知识考核").findViewById(R.id.rl_right).performClick();
		started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(99, started.requestCode);
		assertEquals("e-fire", ((ExamAndQuestionnaire) started.intent.getParcelableExtra("examAndQuestionnaire")).getExamUid());
	}

	/**
	 * 期中考试 is at 2/2 attempts. The row tap and the button each show their own toast, and neither
	 * starts an activity, checked both through TestApp and through the shadow.
	 */
	@Test
	public void examAtItsAttemptLimitIsNotStarted() {
		ExamScreens.tap(list, "期中考试");
		assertEquals("考试限定", ShadowToast.getTextOfLatestToast());
		ExamScreens.row(list, "期中考试").findViewById(R.id.rl_right).performClick();
		assertEquals("达到最大的考试次数", ShadowToast.getTextOfLatestToast());
		assertNull(TestApp.started());
		assertTrue(shadowOf(main).getNextStartedActivityForResult() == null);
	}

	/**
	 * The action bar search opens ExamSearchActivity, and tapping a found row there starts the
	 * exam.
	 */
	@Test
	public void aSearchedExamWithoutAnAttemptLimitStarts() {
		CourseScreens.search(main, "安全");
		ExamSearchActivity search = (ExamSearchActivity) TestApp.next();
		ListView found = ExamScreens.list(search, R.id.new_best);
		ExamScreens.tap(found, "安全生产知识测验");
		assertEquals(ExamDoingActivity.class.getName(), TestApp.started().getComponent().getClassName());
	}
}
