/*
 * Drives the offline course cache screens against a local course server reached over HTTP. That
 * server runs the downloads and keeps its state between tests, so setUp clears it with
 * CLEARCACHE.NEWV. open builds each screen the app starts from its recorded intent and tracks it
 * so tearDown can pause, stop and destroy it. cacheWith is the common start: it opens the cache
 * list from the drawer, adds the named courses on the add screen and finishes that screen. Tests
 * then poll the server's OPT=4 reply through TestApp.waitFor until it matches, and restart the
 * cache screen so that it reloads its rows.
 */
package com.brinovo.smartgate.ui;

import static com.brinovo.smartgate.ui.CourseScreens.assertRows;
import static com.brinovo.smartgate.ui.CourseScreens.list;
import static com.brinovo.smartgate.ui.CourseScreens.row;
import static com.brinovo.smartgate.ui.CourseScreens.rows;
import static com.brinovo.smartgate.ui.CourseScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ListView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.dao.CourseDownDaoImpl;
import com.brinovo.smartgate.framework.TestApp;
import com.brinovo.smartgate.stub.LocalCourseServer;
import com.brinovo.smartgate.ui.activity.CourseAddDLActivity;
import com.brinovo.smartgate.ui.activity.CourseDelDLActivity;
import com.brinovo.smartgate.ui.activity.CourseDetailActivity;
import com.brinovo.smartgate.ui.activity.CourseLearningActivity;
import com.brinovo.smartgate.ui.activity.CourseDownloadActivity;
import com.brinovo.smartgate.ui.activity.NavigationDrawerActivity;
import com.brinovo.smartgate.utils.VCache;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The offline cache: the cached courses with their progress, adding, pausing and resuming, deleting. */
@RunWith(RobolectricTestRunner.class)
public class OfflineCacheTest {

	private NavigationDrawerActivity main;
	/**
	 * Controllers built by open, torn down after each test so that no screen keeps running into
	 * the next one.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception {
		main = CourseScreens.menu(1);
		local("CLEARCACHE.NEWV"); // the local course server outlives a test
	}

	@After
	public void tearDown() {
		for (ActivityController<?> screen : opened) {
			screen.pause().stop().destroy();
		}
	}

	/** A call to the local course server, its reply. */
	static String local(String call) throws Exception {
		// readAllBytes reads the whole reply, which is decoded as UTF-8; a failed connection
		// throws out of the test.
		return new String(new URL("http://127.0.0.1:32895/" + call).openStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** The activity the app started last, of this class, created and shown. */
	private <T extends Activity> ActivityController<T> open(Class<T> cls) {
		// getNextStartedActivity consumes the recorded intent, so each call must follow a start of
		// the expected class; a start of any other class fails the assertion.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
		opened.add(screen);
		return screen;
	}

	/** The cache list opened from the drawer, then these courses added on its add screen. */
	private ActivityController<CourseDownloadActivity> cacheWith(String... names) {
		TestApp.choose(main, "离线缓存");
		ActivityController<CourseDownloadActivity> cache = open(CourseDownloadActivity.class);
		CourseScreens.bar(cache.get(), R.id.iv_commontitle_down_add).performClick();
		CourseAddDLActivity add = open(CourseAddDLActivity.class).get();
		ListView courses = list(add, R.id.pblv_download);
		// Courses can be tapped only after the list has loaded, so the test waits for a nonempty
		// list.
		TestApp.waitFor(() -> !rows(courses).isEmpty());
		for (String name : names) {
			tap(courses, name);
		}
		add.findViewById(R.id.tv_select_confirm).performClick();
		// Confirmed courses leave the add list, so the test treats the first name disappearing as
		// the confirm having been handled.
		TestApp.waitFor(() -> !rows(courses).toString().contains(names[0]));
		// Finishing the add screen leaves the cache list's controller, which the callers restart
		// so that it reloads.
		add.finish();
		return cache;
	}

	@Test
	public void theDrawerOpensTheCacheListWhichShowsAddedCoursesAndOfflineTheStoredOnes() throws Exception {
		ActivityController<CourseDownloadActivity> cache = cacheWith("安全生产基础");
		TestApp.waitFor(() -> local("PREDOWNLOAD.NEWV?OPT=4").equals("L-001|1|1.0"));
		// Cycling the controller from pause back to resume makes the list reload, as it would when
		// the user returns to the screen.
		cache.pause().stop().start().resume();
		ListView list = list(cache.get(), R.id.pblv_download);
		assertRows(list, "安全生产基础|3分|90.0分钟|2030-12-31|继续学习|");

		// Clearing the active network makes the next reload take the offline path.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		cache.pause().stop().start().resume(); // offline: the rows stored in course_table
		assertRows(list, "安全生产基础|3分|90.0分钟|2030-12-31|继续学习|");
	}

	@Test
	public void addingSelectedCoursesStoresThemAndQueuesTheirDownloads() throws Exception {
		TestApp.choose(main, "离线缓存");
		open(CourseDownloadActivity.class);
		// With nothing cached yet, the list shows a toast instead of rows.
		assertEquals("没有缓存课程", ShadowToast.getTextOfLatestToast());
		CourseScreens.bar(opened.get(0).get(), R.id.iv_commontitle_down_add).performClick();
		CourseAddDLActivity add = open(CourseAddDLActivity.class).get();
		ListView courses = list(add, R.id.pblv_download);
		TestApp.waitFor(() -> rows(courses).toString().contains("职业道德"));
		add.findViewById(R.id.tv_select_confirm).performClick();
		// Confirming with no course selected is refused with a toast.
		assertEquals("请选择要缓存的课程", ShadowToast.getTextOfLatestToast());
		CourseScreens.bar(add, R.id.iv_commontitle_right).performClick();
		CourseScreens.search(add, "消防");
		TestApp.waitFor(() -> rows(courses).size() == 1);
		CourseScreens.bar(add, R.id.iv_commontitle_back).performClick(); // leaves the search, all courses again
		TestApp.waitFor(() -> rows(courses).size() > 1);

		tap(courses, "消防安全知识");
		tap(courses, "职业道德");
		add.findViewById(R.id.tv_select_confirm).performClick();
		TestApp.waitFor(() -> !rows(courses).toString().contains("消防安全知识"));
		// The two tapped courses leave the add list, while the safety course, which was not
		// tapped, stays first.
		assertTrue(rows(courses).get(0).startsWith("安全生产基础|") && !rows(courses).toString().contains("职业道德"));
		// There are two stored download rows for the user, and one of the added lessons has a
		// nonempty value in VCache.
		assertEquals(2, new CourseDownDaoImpl(add).findByCondition(CourseScreens.ZHANGSAN).size());
		assertTrue(VCache.getOfflineDown(add, "L-006").length() > 0);
		// The pattern accepts the two lessons in either order and any number in the last field,
		// since each download's progress varies.
		TestApp.waitFor(() -> local("PREDOWNLOAD.NEWV?OPT=4").matches("L-00[26]\\|1\\|[0-9.E-]+\nL-00[26]\\|1\\|[0-9.E-]+"));
	}

	@Test
	public void theProgressCirclePausesAWaitingCourseAndResumesItsDownload() throws Exception {
		ActivityController<CourseDownloadActivity> cache = cacheWith("安全生产基础");
		TestApp.waitFor(() -> local("PREDOWNLOAD.NEWV?OPT=4").equals("L-001|1|1.0"));
		// The lesson's VCache value is the argument string that the local server accepts as
		// SMARTARGS.
		String args = VCache.getOfflineDown(main, "L-001");
		local("PREDOWNLOAD.NEWV?OPT=6&SMARTARGS=" + args); // queued again from nothing, waiting
		local("PREDOWNLOAD.NEWV?OPT=1&SMARTARGS=" + args);
		cache.pause().stop().start().resume();
		ListView list = list(cache.get(), R.id.pblv_download);
		assertRows(list, "安全生产基础|3分|90.0分钟|2030-12-31|等待缓存|暂停缓存|");
		// The status text is updated from live progress after the row appears, so the test waits
		// for it.
		TestApp.waitFor(() -> "0.00%".equals(CourseScreens.text(list, R.id.tv_downloadstatus))); // live progress

		// Tapping the progress circle of a waiting course pauses it, which changes both the row's
		// texts and the server's reply.
		row(list, "安全生产基础").findViewById(R.id.progressview).performClick();
		assertRows(list, "安全生产基础|3分|90.0分钟|2030-12-31|暂停缓存|继续缓存|");
		assertEquals("L-001|2|0.0", local("PREDOWNLOAD.NEWV?OPT=4"));
		// A second tap resumes the download, which then reaches the same reply as a finished
		// download.
		row(list, "安全生产基础").findViewById(R.id.progressview).performClick();
		TestApp.waitFor(() -> local("PREDOWNLOAD.NEWV?OPT=4").equals("L-001|1|1.0"));
		assertRows(list, "安全生产基础|3分|90.0分钟|2030-12-31|继续学习|");
	}

	@Test
	public void deletingASelectedCourseThenAllRemovesRowsPreferencesAndTheLocalCache() throws Exception {
		ActivityController<CourseDownloadActivity> cache = cacheWith("安全生产基础", "消防安全知识");
		TestApp.waitFor(() -> local("PREDOWNLOAD.NEWV?OPT=4").matches("L-00[12]\\|1\\|1.0\nL-00[12]\\|1\\|1.0"));
		// Each downloaded lesson has a directory named by its uid under LocalCourseServer.CACHE,
		// and deleting the lesson must remove that directory.
		assertTrue(new File(LocalCourseServer.CACHE, "L-002").isDirectory());
		cache.pause().stop().start().resume();
		TestApp.waitFor(() -> rows(list(cache.get(), R.id.pblv_download)).size() == 2);
		CourseScreens.bar(cache.get(), R.id.iv_commontitle_delect).performClick();
		CourseDelDLActivity del = open(CourseDelDLActivity.class).get();
		ListView courses = list(del, R.id.pblv_download);
		TestApp.waitFor(() -> rows(courses).size() == 2);
		del.findViewById(R.id.tv_select_confirm).performClick();
		assertEquals("请选择要删除的缓存课程", ShadowToast.getTextOfLatestToast());

		tap(courses, "消防安全知识");
		del.findViewById(R.id.tv_select_confirm).performClick();
		TestApp.waitFor(() -> local("PREDOWNLOAD.NEWV?OPT=4").equals("L-001|1|1.0"));
		TestApp.waitFor(() -> rows(courses).size() == 1);
		// Deleting one lesson empties its VCache value, its stored row and its directory, while
		// the other lesson's download stays.
		assertEquals("", VCache.getOfflineDown(del, "L-002"));
		assertEquals(1, new CourseDownDaoImpl(del).findByCondition(CourseScreens.ZHANGSAN).size());
		assertFalse(new File(LocalCourseServer.CACHE, "L-002").exists());

		((CheckBox) del.findViewById(R.id.cb_select_all)).setChecked(true);
		del.findViewById(R.id.tv_select_confirm).performClick();
		TestApp.waitFor(() -> local("PREDOWNLOAD.NEWV?OPT=4").isEmpty());
		assertEquals("", VCache.getOfflineDown(del, "L-001"));
		assertEquals(0, new CourseDownDaoImpl(del).findByCondition(CourseScreens.ZHANGSAN).size());
		assertFalse(new File(LocalCourseServer.CACHE, "L-001").exists());
	}

	@Test
	public void aFinishedCourseOpensLearningAndItsRowTheCourseDetail() throws Exception {
		ActivityController<CourseDownloadActivity> cache = cacheWith("安全生产基础");
		TestApp.waitFor(() -> local("PREDOWNLOAD.NEWV?OPT=4").equals("L-001|1|1.0"));
		cache.pause().stop().start().resume();
		ListView list = list(cache.get(), R.id.pblv_download);
		TestApp.waitFor(() -> rows(list).size() == 1);
		// For a finished course the progress circle starts learning with the lesson and train
		// uids, and the info area opens detail with the same arguments as on the my-courses
		// screen.
		row(list, "安全生产基础").findViewById(R.id.progressview).performClick();
		Intent learning = TestApp.started();
		assertEquals(CourseLearningActivity.class.getName(), learning.getComponent().getClassName());
		assertEquals("L-001|T-001", learning.getStringExtra("lesson_uid") + "|" + learning.getStringExtra("train_uid"));
		row(list, "安全生产基础").findViewById(R.id.rl_courseinfo).performClick();
		Intent detail = TestApp.started();
		assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
		Bundle args = detail.getBundleExtra("courseDetailArgs");
		assertEquals("L-001|T-001|0001", args.getString("lessonUid") + "|" + args.getString("trainUid") + "|"
				+ args.getString("lessonType"));
	}
}
