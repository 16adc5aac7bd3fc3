package com.brinovo.smartgate.framework;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.stub.StubServer;
import com.brinovo.smartgate.ui.activity.LoginActivity;
import com.brinovo.smartgate.utils.VCache;
import com.brinovo.smartgate.utils.XmppUtil;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Drives the app as a user would: waits for worker threads and follows started activities. */
public class TestApp {

	/** The stand-in server running, the SD card mounted, as on a phone, and no user or chat connection left by an earlier test. */
	public static void setUp() {
		StubServer.start();
		VCache.cleanUserInfo(RuntimeEnvironment.getApplication());
		XmppUtil.closeConnection();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** LoginActivity of school 10001 with the account and password typed and login clicked. */
	public static LoginActivity login(String account, String password) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
				.putExtra("serviceurl", "http://127.0.0.1").putExtra("num", "10001");
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.account)).setText(account);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		activity.findViewById(R.id.login).performClick();
		return activity;
	}

	/** zhangsan logged in through LoginActivity and cached as the app does; the screens it opened are dropped. */
	public static void loggedIn() {
		LoginActivity login = login("zhangsan", "123456");
		// Login completes in the background; a cached uid marks it done.
		waitFor(() -> VCache.getCacheUser(login).getUid() != null);
		shadowOf(Looper.getMainLooper()).idle();
		// Drop the screens the login opened so tests see only intents they trigger.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/** Clicks the main screen's drawer entry with this name. */
	public static void choose(Activity main, String menu) {
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			if (menu.equals(drawer.getAdapter().getItem(i))) {
				drawer.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(menu + " not in the drawer");
	}

	/**
	 * Polls for up to 15 s. Each pass advances the main looper 20 ms so posted and delayed work
	 * runs, then sleeps 20 ms so worker threads progress. Assertion errors, timeouts included,
	 * pass through unwrapped; other exceptions are wrapped.
	 */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The intent of the activity that the app started last and that no test took yet. */
	public static Intent started() {
		// Peeking leaves the intent queued, so repeated calls return the same one.
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
	}

	/** The activity that the app started last, created and resumed; null when none was started. */
	public static Activity next() {
		// Idle first, so a start posted to the main looper is recorded.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Clear the rest so a later next() sees only newer starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		if (intent == null) {
			return null;
		}
		try {
			// Needs an explicit intent; getComponent() is null otherwise.
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
}
