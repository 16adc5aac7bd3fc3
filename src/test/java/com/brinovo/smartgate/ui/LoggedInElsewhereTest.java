/*
 * Replaces the signed-in user's token on the stub server with one from another device, then checks
 * the LogoutDialog that the app starts and its two buttons. dialog() does the shared part: it
 * opens the main screen, swaps the token and triggers a server call by choosing the notices menu.
 * It then waits for the app to start LogoutDialog and builds that activity from the recorded
 * intent. Each test presses one button and pauses the dialog's controller before it reads what was
 * started.
 */
package com.brinovo.smartgate.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.framework.TestApp;
import com.brinovo.smartgate.service.XmppService;
import com.brinovo.smartgate.stub.StubServer;
import com.brinovo.smartgate.ui.activity.ExitActivity;
import com.brinovo.smartgate.ui.activity.LoginActivity;
import com.brinovo.smartgate.ui.activity.NavigationDrawerActivity;
import com.brinovo.smartgate.widget.LogoutDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/** zhangsan logs in on another device: the app's next call is refused with 异地登录 and LogoutDialog offers to log in again or exit. */
@RunWith(RobolectricTestRunner.class)
public class LoggedInElsewhereTest {

	/**
	 * The Robolectric application, whose shadow records the activities started and the services
	 * stopped.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestApp.setUp();
		TestApp.loggedIn();
	}

	/** The dialog that the refused notices call brings up, shown. */
	private ActivityController<LogoutDialog> dialog() throws Exception {
		NavigationDrawerActivity main = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
		// Storing a different token for the user is what makes the app's next call be refused.
		StubServer.store().loggedIn(StubServer.store().user(StubServer.store().schoolByNumber("10001"), "zhangsan"),
				"token-of-another-device");
		// Choosing this menu item makes the app call the server, and the refusal of that call is
		// what brings up the dialog.
		TestApp.choose(main, "消息公告");
		TestApp.waitFor(() -> TestApp.started() != null
				&& LogoutDialog.class.getName().equals(TestApp.started().getComponent().getClassName()));
		// The intent is taken from the application's shadow so that the dialog activity is built
		// with the same extras the app sent.
		ActivityController<LogoutDialog> dialog = Robolectric.buildActivity(LogoutDialog.class,
				shadowOf(app).getNextStartedActivity()).setup();
		Dialog shown = ShadowDialog.getLatestDialog();
		// The message must contain the logged-in-elsewhere text, which ties the dialog to this
		// refusal rather than to some other logout.
		assertTrue(((TextView) shown.findViewById(R.id.message)).getText().toString().contains("异地登录"));
		return dialog;
	}

	@Test
	public void logInAgainOpensTheLoginScreenOfTheSchool() throws Exception {
		ActivityController<LogoutDialog> dialog = dialog();
		Intent stopped;
		// Other stopped services may be queued ahead of it, so entries are consumed one by one
		// until the XmppService intent turns up.
		do { // the chat service stops with the session
			stopped = shadowOf(app).getNextStoppedService();
		} while (!XmppService.class.getName().equals(stopped.getComponent().getClassName()));

		ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
		assertTrue(dialog.get().isFinishing());
		dialog.pause();
		Intent login = TestApp.started();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login intent carries the old account under the key spelled oldaccout, together with
		// the school's service URL and number, so the login screen reopens for the same school and
		// user.
		assertEquals("zhangsan", login.getStringExtra("oldaccout"));
		assertEquals("http://127.0.0.1", login.getStringExtra("serviceurl"));
		assertEquals("10001", login.getStringExtra("num"));
	}

	@Test
	public void exitEndsTheApp() throws Exception {
		ActivityController<LogoutDialog> dialog = dialog();
		ShadowDialog.getLatestDialog().findViewById(R.id.negative).performClick();
		dialog.pause();
		assertEquals(ExitActivity.class.getName(), TestApp.started().getComponent().getClassName());
		// TestApp.next is expected to bring up ExitActivity, and the process check after it then
		// sees the current process killed.
		TestApp.next();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
