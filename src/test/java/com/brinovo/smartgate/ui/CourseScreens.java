package com.brinovo.smartgate.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.framework.TestApp;
import com.brinovo.smartgate.stub.StubServer;
import com.brinovo.smartgate.ui.activity.NavigationDrawerActivity;
import com.brinovo.smartgate.view.PullBothListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The course screens as the tests reach them: the main screen on a menu, list rows by their texts. */
class CourseScreens {

	/**
	 * userLesson matches a record's user_uid against this exact string, so records stored under
	 * any other uid are never returned.
	 */
	static final String ZHANGSAN = "7c1e0a52-0001-4d6e-9a01-000000000001";

	/** zhangsan logged in and the main screen opened on the menu with this flag. */
	static NavigationDrawerActivity menu(int flag) {
		TestApp.setUp();
		TestApp.loggedIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NavigationDrawerActivity.class)
				.putExtra("positionType", flag);
		return Robolectric.buildActivity(NavigationDrawerActivity.class, intent).setup().get();
	}

	/** The ListView of the PullBothListView with this id. */
	static ListView list(View parent, int id) {
		return ((PullBothListView) parent.findViewById(id)).getListView();
	}

	static ListView list(Activity activity, int id) {
		return list(activity.getWindow().getDecorView(), id);
	}

	/** The visible texts of the rows between the list's header and footer. */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// The bounds skip the header views at the start and the footer views at the end. With no
		// rows, the loop never runs and the result is empty.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			rows.add(ExamScreens.texts(view(list, i)));
		}
		return rows;
	}

	/** Waits for the list to show these rows, and fails with the rows shown if it does not. */
	static void assertRows(ListView list, String... expected) {
		try {
			TestApp.waitFor(() -> rows(list).equals(Arrays.asList(expected)));
		} catch (AssertionError e) {
			// waitFor failed, so the rows are read once more to report expected against actual. If
			// they happen to match by now, this passes.
			assertEquals(Arrays.asList(expected), rows(list));
		}
	}

	/** The row view at this list position (the header counts), as the adapter makes it. */
	static View view(ListView list, int position) {
		// A null convertView makes the adapter build a fresh view on every call, so changes made
		// to a returned view never reach the list on screen.
		return list.getAdapter().getView(position, null, list);
	}

	/** The list position (header included) of the first row whose texts start with this. */
	static int position(ListView list, String start) {
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			if (ExamScreens.texts(view(list, i)).startsWith(start)) {
				return i;
			}
		}
		// Unlike ExamScreens.position, a missing row fails here instead of returning -1.
		throw new AssertionError(start + " not in " + rows(list));
	}

	static View row(ListView list, String start) {
		return view(list, position(list, start));
	}

	/** Clicks the row as a user tapping it in the list. */
	static void tap(ListView list, String start) {
		int position = position(list, start);
		// The position doubles as the id argument. The view passed in is a fresh one from view().
		list.performItemClick(view(list, position), position, position);
	}

	static String footer(ListView list) {
		// This is the last adapter position, which is the footer when the list has one. With an
		// empty adapter the position is -1.
		return ExamScreens.texts(view(list, list.getCount() - 1));
	}

	/** A view of the activity's action bar. */
	static View bar(Activity activity, int id) {
		return activity.getActionBar().getCustomView().findViewById(id);
	}

	/** Types the keyword into the action bar's search box and presses its go key. */
	static void search(Activity activity, String keyword) {
		TextView keys = (TextView) bar(activity, R.id.tv_search_keys);
		keys.setText(keyword);
		keys.onEditorAction(EditorInfo.IME_ACTION_GO);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** zhangsan's course record of the lesson in the server's store, null if none. */
	static JSONObject userLesson(String lessonUid) throws Exception {
		// Only school "10001" is searched, and the first matching record wins.
		JSONArray all = StubServer.store().schoolByNumber("10001").getJSONArray("userLessons");
		for (int i = 0; i < all.length(); i++) {
			JSONObject course = all.getJSONObject(i);
			if (course.getString("user_uid").equals(ZHANGSAN) && course.getString("lesson_uid").equals(lessonUid)) {
				return course;
			}
		}
		return null;
	}
}
