package com.brinovo.smartgate.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.app.SPullLoadListFragment;
import com.brinovo.smartgate.framework.TestApp;
import com.brinovo.smartgate.ui.activity.ExamDoingActivity;
import com.brinovo.smartgate.ui.activity.NavigationDrawerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The exam and questionnaire screens as the tests reach them: the main screen's exam or questionnaire menu, list rows by exam name, an exam taken. */
class ExamScreens {

	/** zhangsan logged in and the main screen opened on the exam menu. */
	static NavigationDrawerActivity examMenu() {
		TestApp.setUp();
		TestApp.loggedIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NavigationDrawerActivity.class)
				.putExtra("positionType", 3);
		return Robolectric.buildActivity(NavigationDrawerActivity.class, intent).setup().get();
	}

	/** zhangsan logged in and the main screen's drawer entry 问卷调查 chosen. */
	static NavigationDrawerActivity questionnaireMenu() {
		TestApp.setUp();
		TestApp.loggedIn();
		NavigationDrawerActivity main = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
		TestApp.choose(main, "问卷调查");
		// Runs the pending work so the chosen entry's fragment is in place when the caller looks.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** The list of the list fragment in that container, once a page is loaded. */
	static ListView list(FragmentActivity activity, int container) {
		ListView list = ((SPullLoadListFragment<?>) activity.getSupportFragmentManager().findFragmentById(container))
				.getListView();
		// More than 1 because the last position is the footer row. A list holding only the footer
		// is still treated as not loaded.
		TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		return list;
	}

	/** The position of the exam with that name in the list, -1 if none. */
	static int position(ListView list, String name) {
		// The last position is skipped as the footer. Matching on name plus "|" keeps a name from
		// matching a longer name that starts with it.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
			if (texts(row(list, i)).startsWith(name + "|")) {
				return i;
			}
		}
		return -1;
	}

	/** The row view that the list's adapter makes for this position. */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static View row(ListView list, String name) {
		return row(list, position(list, name));
	}

	static void tap(ListView list, String name) {
		int position = position(list, name);
		list.performItemClick(row(list, position), position, position);
	}

	/** The exam with that name taken from the exam menu's list: its ExamDoingActivity created, the paper shown. */
	static ActivityController<ExamDoingActivity> take(String name) {
		tap(list(examMenu(), R.id.content_frame), name);
		// TestApp.started gives the intent the tap launched.
		return open(TestApp.started());
	}

	static ActivityController<ExamDoingActivity> open(Intent intent) {
		ActivityController<ExamDoingActivity> exam = Robolectric.buildActivity(ExamDoingActivity.class, intent).setup();
		// An empty title means the paper has not arrived yet.
		TestApp.waitFor(() -> text(exam.get(), R.id.exam_title).length() > 0);
		return exam;
	}

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The shown question's HTML. */
	static String question(ExamDoingActivity exam) {
		ViewGroup container = (ViewGroup) exam.findViewById(R.id.question_title_container);
		// The question is the first child of the container, a WebView. What it last loaded is read
		// back.
		return shadowOf((android.webkit.WebView) container.getChildAt(0)).getLastLoadData().data;
	}

	/** The option button (A, B, ...) of the shown question. */
	static TextView option(ExamDoingActivity exam, int index) {
		ViewGroup options = (ViewGroup) exam.findViewById(R.id.answerlayout);
		// Each option row's first child is its button.
		return (TextView) ((ViewGroup) options.getChildAt(index)).getChildAt(0);
	}

	/** The visible texts of a view and its children, each followed by "|". */
	static String texts(View v) {
		// A hidden view adds nothing, and neither do its children.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			// Any TextView, including buttons and edit fields, ends the descent.
			return ((TextView) v).getText() + "|";
		}
		StringBuilder sb = new StringBuilder();
		// A view that is neither a TextView nor a ViewGroup adds an empty string.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}
}
