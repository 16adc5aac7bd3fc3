/*
 * Checks the my-courses screen, opened through CourseScreens.menu(1), against the stub server's
 * courses. It covers the unfinished list, the folder tree that filters it, the search box, and the
 * learned-courses screen. Rows are compared as the strings that CourseScreens.rows builds, with
 * each text followed by a bar. SAFETY and FIRE therefore spell out a course's name, credit,
 * length, deadline and button text. Tests wait for the first list load before acting, because the
 * rows arrive from an asynchronous call.
 */
package com.brinovo.smartgate.ui;

import static com.brinovo.smartgate.ui.CourseScreens.assertRows;
import static com.brinovo.smartgate.ui.CourseScreens.list;
import static com.brinovo.smartgate.ui.CourseScreens.row;
import static com.brinovo.smartgate.ui.CourseScreens.rows;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.framework.TestApp;
import com.brinovo.smartgate.ui.activity.CourseDetailActivity;
import com.brinovo.smartgate.ui.activity.CourseLearnedActivity;
import com.brinovo.smartgate.ui.activity.CourseLearningActivity;
import com.brinovo.smartgate.ui.activity.NavigationDrawerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** My unfinished courses by folder and search, and the learned courses. */
@RunWith(RobolectricTestRunner.class)
public class MyCoursesTest {

	private static final String SAFETY = "安全生产基础|3分|90.0分钟|2030-12-31|继续学习|";
	private static final String FIRE = "消防安全知识|2分|60.0分钟|无限制|开始学习|";

	private NavigationDrawerActivity main;
	private ListView courses;

	@Before
	public void setUp() {
		main = CourseScreens.menu(1);
		courses = list(main, R.id.pblv_learn);
	}

	@Test
	public void myUnfinishedCoursesByFolderAndTheirRowsOpenDetailAndLearning() {
		TestApp.waitFor(() -> rows(courses).contains(SAFETY));
		// Index 1 checks the order of the list: the safety course comes first and the fire course
		// second.
		assertEquals(FIRE, rows(courses).get(1));

		main.findViewById(R.id.ll_all_course).performClick();
		ListView folders = (ListView) main.findViewById(R.id.pblv_folder);
		TestApp.waitFor(() -> folders.getCount() > 1);
		// Row 1 of the folder list shows a folder name and its course count in parentheses, here
		// 2.
		assertEquals("职业技能|(2)|", ExamScreens.texts(CourseScreens.view(folders, 1)));
		folders.performItemClick(null, 1, 1); // 职业技能, a plain list without a header row
		// Clicking a folder replaces the list with that folder's children, so the test waits for
		// row 1 to become the subfolder before clicking it.
		TestApp.waitFor(() -> ExamScreens.texts(CourseScreens.view(folders, 1)).equals("安全生产|(2)|"));
		folders.performItemClick(null, 1, 1);
		assertRows(courses, SAFETY, FIRE);

		row(courses, "安全生产基础").findViewById(R.id.rl_courseinfo).performClick();
		Intent detail = TestApp.started();
		assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
		Bundle args = detail.getBundleExtra("courseDetailArgs");
		// The lesson, train and type values are joined into one string so that a single assertion
		// names all three.
		assertEquals("L-001|T-001|0001", args.getString("lessonUid") + "|" + args.getString("trainUid") + "|"
				+ args.getString("lessonType"));
		// The progress circle on the same row starts learning, while the info area above opened
		// detail.
		row(courses, "安全生产基础").findViewById(R.id.progressview).performClick();
		Intent learning = TestApp.started();
		assertEquals(CourseLearningActivity.class.getName(), learning.getComponent().getClassName());
		assertEquals("L-001", learning.getStringExtra("lesson_uid"));
	}

	@Test
	public void theSearchBoxFiltersMyCoursesAndAKeywordWithoutCoursesEmptiesThem() {
		TestApp.waitFor(() -> rows(courses).contains(SAFETY));
		CourseScreens.search(main, "消防");
		assertRows(courses, FIRE);

		// A keyword that matches no course leaves the list empty and shows a toast instead of
		// keeping the earlier rows.
		CourseScreens.search(main, "量子力学");
		assertRows(courses);
		assertEquals("没有课程数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theFinishedIconShowsTheLearnedCoursesWithTheirSearch() {
		CourseScreens.bar(main, R.id.iv_commontitle_finished).performClick();
		Activity learned = TestApp.next();
		assertEquals(CourseLearnedActivity.class, learned.getClass());
		ListView done = list(learned, R.id.pblv_download);
		assertRows(done, "Word排版技巧|2分|60.0分钟|无限制|重复学习|", "职业道德|1分|30.0分钟|无限制|重复学习|");

		// The right-hand bar icon opens the learned screen's search box before
		// CourseScreens.search types into it.
		CourseScreens.bar(learned, R.id.iv_commontitle_right).performClick();
		CourseScreens.search(learned, "道德");
		assertRows(done, "职业道德|1分|30.0分钟|无限制|重复学习|");
		CourseScreens.search(learned, "量子力学");
		assertRows(done);
		assertEquals("没有课程数据", ShadowToast.getTextOfLatestToast());
	}
}
