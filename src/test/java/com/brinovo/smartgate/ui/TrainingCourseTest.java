/*
 * Tests the offline training list reached from menu entry 10, the sign records screen each
 * training opens, and signing through CommitSignRecordListTask, all against the stub's data for
 * school 10001. Before each test, setUp opens the list and checks the three stubbed trainings with
 * their date ranges and states. The records helper opens a training by name and checks the title
 * bar. A sign posted by the task is read back through the same records screen.
 */
package com.brinovo.smartgate.ui;

import static com.brinovo.smartgate.ui.CourseScreens.assertRows;
import static com.brinovo.smartgate.ui.CourseScreens.list;
import static com.brinovo.smartgate.ui.CourseScreens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.framework.TestApp;
import com.brinovo.smartgate.network.httptask.CommitSignRecordListTask;
import com.brinovo.smartgate.stub.StubServer;
import com.brinovo.smartgate.ui.activity.NavigationDrawerActivity;
import com.brinovo.smartgate.ui.activity.TrainingCourseSignInRecordActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Offline trainings, a training lesson's sign records, and a scanned sign. */
@RunWith(RobolectricTestRunner.class)
public class TrainingCourseTest {

	/**
	 * Both fields are set fresh in setUp, so each test starts on the same list of three trainings.
	 */
	private NavigationDrawerActivity main;
	private ListView trainings;

	@Before
	public void setUp() {
		main = CourseScreens.menu(10);
		trainings = list(main, R.id.pblv_content);
		assertRows(trainings, "新员工安全培训|2024-03-01 至 2099-12-31|进行中|", "消防演练|2024-01-10 至 2024-01-12|已结束|",
				"急救技能培训|2099-05-01 至 2099-05-03|未开始|");
	}

	/** The sign records screen of the training with this name, opened from the list. */
	private Activity records(String training) {
		// Tapping the row of a training that has begun opens TrainingCourseSignInRecordActivity
		// with the training's name as its title.
		CourseScreens.tap(trainings, training);
		Activity records = TestApp.next();
		assertEquals(TrainingCourseSignInRecordActivity.class, records.getClass());
		assertEquals(training, CourseScreens.text(CourseScreens.bar(records, R.id.tv_commontitle_center_title),
				R.id.tv_commontitle_center_title));
		return records;
	}

	@Test
	public void aTrainingOnOrOverShowsItsSignRecordsAndOneNotBegunDoesNotOpen() {
		ListView signs = list(records("新员工安全培训"), R.id.pblv_content);
		TestApp.waitFor(() -> rows(signs).size() >= 2);
		// The two stubbed signs, both on the same day, are listed with the later time first.
		assertEquals("[2024-03-05 17:02:00|, 2024-03-05 08:58:00|]", rows(signs).subList(0, 2).toString());

		// The finished training has no signs, so the no-data view is shown instead of rows.
		View noData = records("消防演练").findViewById(R.id.tv_no_data);
		TestApp.waitFor(() -> noData.getVisibility() == View.VISIBLE);

		// A training that has not begun only shows a toast and starts nothing.
		CourseScreens.tap(trainings, "急救技能培训");
		assertEquals("课程未开始", ShadowToast.getTextOfLatestToast());
		assertNull(TestApp.started());
	}

	@Test
	public void aScannedSignShowsInTheRecordsAndIsRefusedWhenTheTrainingIsNotOn() {
		// Today's date falls inside the OT-1 range, which runs to 2099-12-31, so the sign is
		// accepted.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		CommitSignRecordListTask.CommitSignRecordResponse signed = new CommitSignRecordListTask()
				.request("http://127.0.0.1", CourseScreens.ZHANGSAN, "OT-1", today);
		assertEquals("签到成功", signed.getMsg());
		ListView signs = list(records("新员工安全培训"), R.id.pblv_content);
		// The stub's two signs plus the new one make three rows, and the new one appears third,
		// dated today.
		TestApp.waitFor(() -> rows(signs).size() == 3);
		assertEquals(true, rows(signs).get(2).startsWith(today + " "));

		// OT-3 has not begun, so the reply carries an error message instead of msg.
		CommitSignRecordListTask.CommitSignRecordResponse refused = new CommitSignRecordListTask()
				.request("http://127.0.0.1", CourseScreens.ZHANGSAN, "OT-3", today);
		assertEquals("培训不在进行中，不能签到", refused.getErrorMsg());
	}

	@Test
	public void aTrainingListLongerThanAPageLoadsTheRestFromTheFooter() throws Exception {
		// The stub's list is changed in place: adding 8 to the 3 existing trainings makes 11, and
		// the finally block removes them again.
		JSONArray trains = StubServer.store().schoolByNumber("10001").getJSONArray("offlineTrains");
		for (int i = 1; i <= 8; i++) {
			trains.put(new JSONObject().put("trainLessonUid", "OT-X" + i).put("trainName", "轮岗培训" + i)
					.put("begin", "2024-06-01").put("end", "2024-06-02").put("users", new JSONArray().put(CourseScreens.ZHANGSAN)));
		}
		try {
			ListView longer = list(CourseScreens.menu(10), R.id.pblv_content);
			// A first page holds 10 rows, so with 11 trainings the footer offers more; clicking
			// the last view, the footer, brings in the 11th.
			TestApp.waitFor(() -> rows(longer).size() == 10);
			assertEquals("加载更多|", CourseScreens.footer(longer));
			CourseScreens.view(longer, longer.getCount() - 1).performClick();
			TestApp.waitFor(() -> rows(longer).size() == 11);
		} finally {
			// Removing index 3 repeatedly drops every added entry and keeps the original three.
			while (trains.length() > 3) {
				trains.remove(3);
			}
		}
	}
}
