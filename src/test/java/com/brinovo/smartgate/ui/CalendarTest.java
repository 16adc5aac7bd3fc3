/*
 * Drives the calendar reached through the main screen's drawer: the month title, the per-day
 * schedule counts in the first grid of the ViewFlipper, and the schedule list under that grid.
 * Swipes are built as down, move and up touch events on that grid. Every helper looks its views up
 * again on each call, so the helpers keep working after a swipe changes the month.
 */
package com.brinovo.smartgate.ui;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.adapter.CalendarViewAdapter;
import com.brinovo.smartgate.framework.TestApp;
import com.brinovo.smartgate.ui.activity.NavigationDrawerActivity;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

	private NavigationDrawerActivity main;

	@Before
	public void setUp() {
		TestApp.setUp();
		TestApp.loggedIn();
		main = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
	}

	/**
	 * Same lookup as TestApp.choose, bound to this test's main activity; it compares the drawer
	 * adapter's items with the name and fails when none is equal.
	 */
	private void choose(String menu) {
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			if (menu.equals(drawer.getAdapter().getItem(i))) {
				drawer.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(menu + " not in the drawer");
	}

	private String title() {
		return ((TextView) main.findViewById(R.id.tv_commontitle_center_title)).getText().toString();
	}

	private GridView grid() {
		return (GridView) ((ViewFlipper) main.findViewById(R.id.flipper)).getChildAt(0);
	}

	/** The number of schedules the grid shows on this day of the month shown ("" for none). */
	private String count(int day) {
		GridView grid = grid();
		CalendarViewAdapter days = (CalendarViewAdapter) grid.getAdapter();
		// Day d sits at the adapter's start position plus d - 1, so day 1 is at getStartPositon()
		// and day 10 is nine cells later.
		return ((TextView) days.getView(days.getStartPositon() + day - 1, null, grid)
				.findViewById(R.id.tv_calendar_count)).getText().toString();
	}

	private String schedule() {
		ListView list = (ListView) main.findViewById(R.id.listView_user);
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.append(((TextView) list.getAdapter().getView(i, null, list)
					.findViewById(R.id.tv_schedule_title)).getText()).append(';');
		}
		return titles.toString();
	}

	private void swipe(float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		GridView grid = grid();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		// Starts, moves halfway and ends at the same y within 20 ms; going from 400 to 100 is a
		// leftward swipe, which the test expects to show the next month.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	private static String month(LocalDate date) {
		// Builds the title format with no zero padding, e.g. a March date gives the year, 年, 3 and
		// 月.
		return date.getYear() + "年" + date.getMonthValue() + "月";
	}

	@Test
	public void scheduleOfTheMonthFollowsSwipesAndTheTappedDay() {
		choose("日程");
		LocalDate today = LocalDate.now();
		TestApp.waitFor(() -> month(today).equals(title()));
		// Waits again after the title, since the day counts may fill in later than the title does.
		TestApp.waitFor(() -> "2".equals(count(today.getDayOfMonth())));
		assertEquals("安全生产培训;在线学习;", schedule());

		swipe(400, 100);
		assertEquals(month(today.plusMonths(1)), title());
		// The next month's counts are waited on through day 10 before days 1 and 2 are read.
		TestApp.waitFor(() -> "2".equals(count(10)));
		assertEquals("2", count(1));
		assertEquals("1", count(2));
		assertEquals("", schedule());

		GridView grid = grid();
		// Flat grid position of day 10: the start position plus 9.
		int tenth = ((CalendarViewAdapter) grid.getAdapter()).getStartPositon() + 9;
		grid.performItemClick(null, tenth, tenth);
		assertEquals("在线学习;期末考试;", schedule());
		LocalDate tenthDay = today.plusMonths(1).withDayOfMonth(10);
		// getValue() runs from Monday 1 to Sunday 7; % 7 turns Sunday into 0, the first character
		// of the week string, and leaves Monday as 1.
		String week = "星期" + "日一二三四五六".charAt(tenthDay.getDayOfWeek().getValue() % 7);
		assertEquals(tenthDay.getMonthValue() + "月10日    " + week,
				((TextView) main.findViewById(R.id.tv_showTime)).getText().toString());

		swipe(100, 400);
		assertEquals(month(today), title());
		TestApp.waitFor(() -> "2".equals(count(1)));
		// One rightward swipe per month number reaches December of last year: from month 5, five
		// swipes pass April, March, February and January and end at December.
		for (int i = 0; i < today.getMonthValue(); i++) {
			swipe(100, 400);
		}
		assertEquals((today.getYear() - 1) + "年12月", title());
	}
}
