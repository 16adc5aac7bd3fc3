package com.brinovo.smartgate;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brinovo.smartgate.framework.TestApp;
import com.brinovo.smartgate.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app from its launcher intent and prints the screen that is shown with its visible texts. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Started before launch so the app's first requests reach it.
		StubServer.start();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity shown = Robolectric.buildActivity(cls, launch).setup().get();
		// Follows each activity the previous one started, in turn; the last one is taken as the
		// screen shown.
		for (Activity next; (next = TestApp.next()) != null;) {
			shown = next;
		}
		System.out.println("Shown: " + shown.getClass().getName());
		print(shown.getWindow().getDecorView());
	}

	private static void print(View view) {
		// Invisible or gone views are skipped with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty EditText prints its hint in brackets; other TextViews print their text as
			// it is.
			CharSequence s = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText() : "[" + text.getHint() + "]";
			if (s != null && s.length() > 0) {
				System.out.println("  " + s);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
