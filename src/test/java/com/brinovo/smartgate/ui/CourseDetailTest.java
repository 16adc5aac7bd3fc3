/*
 * Opens CourseDetailActivity the way a list row does, with a Bundle of lesson, train, type and
 * elective status, and checks each part reached from its buttons. The parts reuse view ids inside
 * one window, so the helpers look only at views that are shown. The title bar text tells which
 * part is on screen. L-001 with train T-001 is the user's own course; L-009 without a train is
 * opened to check what is refused before electing.
 */
package com.brinovo.smartgate.ui;

import static com.brinovo.smartgate.ui.CourseScreens.assertRows;
import static com.brinovo.smartgate.ui.CourseScreens.rows;
import static com.brinovo.smartgate.ui.CourseScreens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.framework.TestApp;
import com.brinovo.smartgate.ui.activity.CourseDetailActivity;
import com.brinovo.smartgate.ui.activity.CourseLearningActivity;
import com.brinovo.smartgate.ui.activity.CoursewareNoteDetailActivity;
import com.brinovo.smartgate.ui.activity.ExamAndWorkActivity;
import com.brinovo.smartgate.ui.activity.ForumDetailActivity;
import com.brinovo.smartgate.view.PullBothListView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A course's detail and its parts: introduction, catalog, notes, comments, Q&A, tests and discussion. */
@RunWith(RobolectricTestRunner.class)
public class CourseDetailTest {

	@Before
	public void setUp() {
		TestApp.setUp();
		TestApp.loggedIn();
	}

	/** The detail as a list row opens it, once the course has loaded. */
	private static Activity detail(String lessonUid, String trainUid, String lessonType, String status) {
		// All four values travel in one Bundle under courseDetailArgs; a null status is passed
		// through as null.
		Bundle args = new Bundle();
		args.putString("lessonUid", lessonUid);
		args.putString("trainUid", trainUid);
		args.putString("lessonType", lessonType);
		args.putString("electiveLessonStatus", status);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity.class)
				.putExtra("courseDetailArgs", args);
		Activity detail = Robolectric.buildActivity(CourseDetailActivity.class, intent).setup().get();
		// The title stays empty until the course has loaded, so a title that is not empty means
		// the detail is ready.
		TestApp.waitFor(() -> !title(detail).isEmpty());
		return detail;
	}

	/** zhangsan's course 安全生产基础 from my courses. */
	private static Activity safety() {
		return detail("L-001", "T-001", "0001", null);
	}

	private static String title(Activity detail) {
		return text(CourseScreens.bar(detail, R.id.tv_commontitle_center_title), R.id.tv_commontitle_center_title);
	}

	/** The shown view with this id (the detail's parts reuse ids). */
	private static View shown(View parent, int id) {
		// Depth-first search: a match must also be shown, so hidden views with the same id in
		// other parts are passed over and the first visible one is returned.
		if (parent.getId() == id && parent.isShown()) {
			return parent;
		}
		for (int i = 0; parent instanceof ViewGroup && i < ((ViewGroup) parent).getChildCount(); i++) {
			View found = shown(((ViewGroup) parent).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The list of the part shown. */
	private static ListView part(Activity detail) {
		// Idles first so that the part opened by the last click is laid out before its list is
		// searched for.
		shadowOf(Looper.getMainLooper()).idle();
		return ((PullBothListView) shown(detail.getWindow().getDecorView(), R.id.pblv_course)).getListView();
	}

	private static int stars(View ranking) {
		int stars = 0;
		for (int i = 0; i < ((ViewGroup) ranking).getChildCount(); i++) {
			ImageView star = (ImageView) ((ViewGroup) ranking).getChildAt(i);
			// A star counts only when its drawable was created from star1, e.g. four star1 images
			// among the children give 4.
			stars += shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.star1 ? 1 : 0;
		}
		return stars;
	}

	@Test
	public void theDetailShowsStarsLearnersCreditHoursEndAndIntroduction() {
		Activity detail = safety();
		assertEquals("安全生产基础", title(detail));
		assertEquals(4, stars(detail.findViewById(R.id.rv_course_rate)));
		assertEquals("2人在学", text(detail.getWindow().getDecorView(), R.id.tv_learning_sum));
		assertEquals("3分", text(detail.getWindow().getDecorView(), R.id.tv_course_credit));
		assertEquals("90.0分钟", text(detail.getWindow().getDecorView(), R.id.tv_course_hours));
		// The expected number of years left is computed from the current year, so this assertion
		// keeps holding as the years pass.
		assertEquals((2099 - Calendar.getInstance().get(Calendar.YEAR)) + "年后",
				text(detail.getWindow().getDecorView(), R.id.tv_course_endtime));

		detail.findViewById(R.id.tv_introduction).performClick();
		assertEquals("课程简介", title(detail));
		// Idles so the introduction part is shown; shown() then picks its visible text view over
		// other views with the same id.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("讲解安全生产的基本常识、常见事故的预防和事故发生后的处置。",
				text(shown(detail.getWindow().getDecorView(), R.id.tv_introduction), R.id.tv_introduction));
	}

	@Test
	public void theCatalogListsTheCoursewaresAndAFileOpensLearningOnlyOnceElected() {
		Activity detail = safety();
		detail.findViewById(R.id.rl_catalog).performClick();
		assertEquals("目录", title(detail));
		ListView catalog = part(detail);
		// The catalog is one flat list in which chapter rows and file rows alternate in order.
		assertRows(catalog, "第一章 安全常识|", "安全常识.mp4|", "安全常识讲义.pdf|", "第二章 事故预防|", "事故预防.html|");
		CourseScreens.row(catalog, "安全常识讲义.pdf").findViewById(R.id.rl_coursewarefile_content).performClick();
		Intent learning = TestApp.started();
		assertEquals(CourseLearningActivity.class.getName(), learning.getComponent().getClassName());
		// The learning intent carries the lesson, the train and the file's URL, joined here with
		// '|' so they can be compared at once.
		assertEquals("L-001|T-001|http://127.0.0.1:32895/L-001/H-001-1/ch1.pdf", learning.getStringExtra("lesson_uid") + "|"
				+ learning.getStringExtra("train_uid") + "|" + learning.getStringExtra("fileName"));

		Activity center = detail("L-009", null, "0000", "选修");
		center.findViewById(R.id.rl_catalog).performClick();
		ListView other = part(center);
		assertRows(other, "第一章 礼仪概述|", "礼仪概述.html|");
		CourseScreens.row(other, "礼仪概述.html").findViewById(R.id.rl_coursewarefile_content).performClick();
		// For the course not yet elected, the same click only shows a toast.
		assertEquals("选修后才能学习", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myNotesOpenTheirDetailWhoseBookmarkOpensTheCourseThere() {
		Activity detail = safety();
		detail.findViewById(R.id.rl_note).performClick();
		assertEquals("笔记", title(detail));
		ListView notes = part(detail);
		// Notes are listed with the later one first.
		assertRows(notes, "事故预防.html|事故要及时上报|2024-03-06 09:00:00|",
				"安全常识.mp4|00:03:25|安全帽要系紧下颚带|2024-03-05 10:20:00|");

		CourseScreens.tap(notes, "安全常识.mp4");
		Activity note = TestApp.next();
		assertEquals(CoursewareNoteDetailActivity.class, note.getClass());
		// The note detail shows the same fields as the row it was opened from.
		assertEquals("安全常识.mp4|00:03:25|安全帽要系紧下颚带|2024-03-05 10:20:00|",
				ExamScreens.texts(note.findViewById(android.R.id.content)));
		note.findViewById(R.id.ll_bookmark).performClick();
		Intent learning = TestApp.started();
		assertEquals(CourseLearningActivity.class.getName(), learning.getComponent().getClassName());
		// The bookmark carries the train, the file name and the note's position.
		assertEquals("T-001|安全常识.mp4|00:03:25", learning.getStringExtra("train_uid") + "|"
				+ learning.getStringExtra("fileName") + "|" + learning.getStringExtra("bookmark"));
	}

	@Test
	public void theCommentsShowTheirNumberAndEachOnesStars() {
		Activity detail = safety();
		detail.findViewById(R.id.rl_comment).performClick();
		assertEquals("评论", title(detail));
		ListView comments = part(detail);
		// Row 0 is a header giving the number of comments and the comments follow it, so index 3
		// below is the third comment.
		assertRows(comments, "本课程共有3条评论|", "张三|2024-03-12 12:00:00|第二章很有用。|",
				"赵六|2024-03-11 11:00:00|内容偏基础。|", "李四|2024-03-10 10:00:00|讲得很清楚，案例实用。|");
		assertEquals(3, stars(CourseScreens.view(comments, 3).findViewById(R.id.rv_comment_rate)));
	}

	@Test
	public void questionsShowWithTheirAnswersAndABookmarkOpensTheCourseThere() {
		Activity detail = safety();
		detail.findViewById(R.id.rl_faq).performClick();
		assertEquals("提问和解答", title(detail));
		ListView faq = part(detail);
		assertRows(faq, "事故预防.html|发生事故后第一步做什么？|2024-03-09 10:00:00|",
				"安全常识.mp4|00:05:10|进入工地必须佩戴哪些防护用品？|2024-03-08 14:00:00|",
				"回答1:|王老师|2024-03-08 15:00:00|安全帽、反光背心和防护鞋。|",
				"回答2:|李四|2024-03-09 09:00:00|高处作业还要系安全带。|");
		CourseScreens.row(faq, "安全常识.mp4").findViewById(R.id.ll_bookmark).performClick();
		Intent learning = TestApp.started();
		// The question's bookmark opens learning at the file and position where the question was
		// asked.
		assertEquals("安全常识.mp4|00:05:10", learning.getStringExtra("fileName") + "|" + learning.getStringExtra("bookmark"));
	}

	@Test
	public void theTestButtonOpensTheCoursesExamsOnceElected() {
		safety().findViewById(R.id.rl_test).performClick();
		Intent exams = TestApp.started();
		assertEquals(ExamAndWorkActivity.class.getName(), exams.getComponent().getClassName());
		assertEquals("L-001|TL-001", exams.getStringExtra("lessonUid") + "|" + exams.getStringExtra("trainLessonUid"));

		// started() only peeks, so the exams intent is still queued; clearing it lets the null
		// check below prove that the second click started nothing.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		detail("L-009", null, "0000", "选修").findViewById(R.id.rl_test).performClick();
		assertEquals("选修后可用", ShadowToast.getTextOfLatestToast());
		assertEquals(null, TestApp.started());
	}

	@Test
	public void theDiscussionButtonOpensTheLessonsDiscussion() {
		safety().findViewById(R.id.rl_forum).performClick();
		Activity discussion = TestApp.next();
		assertEquals(ForumDetailActivity.class, discussion.getClass());
		// The discussion receives the lesson name and the lesson creator's name and uid from the
		// detail.
		assertEquals("安全生产基础|王老师|u-teacher-1", discussion.getIntent().getStringExtra("lessonName") + "|"
				+ discussion.getIntent().getStringExtra("creator") + "|" + discussion.getIntent().getStringExtra("creatorUserUid"));
		ListView replies = ForumTest.replies(discussion);
		// Row 1 of the replies is expected to show the course introduction.
		assertEquals("讲解安全生产的基本常识、常见事故的预防和事故发生后的处置。",
				ForumTest.text(ForumTest.row(replies, 1), R.id.tv_title));
	}
}
