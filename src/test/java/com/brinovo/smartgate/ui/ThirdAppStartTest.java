/*
 * Tests starts from another app through TransparentFlashActivity. setUp installs a package CALLER
 * with a launcher activity in Robolectric's package manager, so the app can resolve and start it.
 * start() puts extras given as key, value pairs on the intent, builds the flash activity and
 * returns what it started. The tests cover login with an account passed in, a failed login that
 * sends the user back to the caller, and a school number that opens the guide.
 */
package com.brinovo.smartgate.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.framework.TestApp;
import com.brinovo.smartgate.ui.activity.GuideActivity;
import com.brinovo.smartgate.ui.activity.LoginActivity;
import com.brinovo.smartgate.ui.activity.LoginThirdActivity;
import com.brinovo.smartgate.ui.activity.NavigationDrawerActivity;
import com.brinovo.smartgate.ui.activity.TransparentFlashActivity;
import com.brinovo.smartgate.utils.VCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ThirdAppStartTest {

	private static final String CALLER = "com.example.caller";

	@Before
	public void setUp() {
		TestApp.setUp();
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = CALLER;
		pm.installPackage(info);
		ComponentName main = new ComponentName(CALLER, CALLER + ".Main");
		pm.addActivityIfNotPresent(main);
		// An ACTION_MAIN filter with CATEGORY_LAUNCHER makes CALLER's Main the activity a launch
		// intent for that package resolves to.
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);
	}

	private static Activity start(String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransparentFlashActivity.class);
		// Extras come in pairs, a key at each even index and its value right after; an odd count
		// runs past the array's end.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		Robolectric.buildActivity(TransparentFlashActivity.class, intent).setup();
		return TestApp.next();
	}

	@Test
	public void accountFromAnotherAppLogsInAndOpensTheMainScreen() {
		// The keys are the ones the flash screen reads, oldaccout spelled as it stands.
		Activity third = start("num", "10001", "oldaccout", "zhangsan", "password", "123456", "app_page", CALLER);
		assertTrue(third instanceof LoginThirdActivity);
		// The login goes to the server first, so the main screen is started only after it answers.
		TestApp.waitFor(() -> TestApp.started() != null);
		assertTrue(TestApp.next() instanceof NavigationDrawerActivity);
		assertEquals("张三", VCache.getCacheUser(third).getUserName());
		// the next start from that app finds the saved login of that school number
		assertTrue(start("num", "10001", "oldaccout", "zhangsan", "password", "123456", "app_page", CALLER)
				instanceof NavigationDrawerActivity);
	}

	@Test
	public void failedLoginGoesBackToTheCallingApp() {
		start("num", "10001", "oldaccout", "zhangsan", "password", "wrong", "app_page", CALLER);
		TestApp.waitFor(() -> TestApp.started() != null);
		// With a wrong password the started activity belongs to CALLER, which is the launcher
		// registered in setUp.
		assertEquals(CALLER, TestApp.started().getComponent().getPackageName());
	}

	@Test
	public void schoolNumberFromAnotherAppOpensTheGuide() {
		Activity guide = start("thirdNum", "10001");
		// The guide may start at once or only after a lookup; null means nothing has started yet,
		// so the test waits and takes it then.
		if (guide == null) {
			TestApp.waitFor(() -> TestApp.started() != null);
			guide = TestApp.next();
		}
		assertTrue(guide instanceof GuideActivity);
		assertEquals("http://127.0.0.1", guide.getIntent().getStringExtra("serviceurl"));
		// 10001 has cut scenes: their open button hands the school name on to the login
		Activity shown = guide;
		// The guide's pages are added later; the test waits until the pager has at least one
		// child.
		TestApp.waitFor(() -> shown.findViewById(R.id.view_pager) != null
				&& ((ViewPager) shown.findViewById(R.id.view_pager)).getChildCount() > 0);
		((ViewPager) guide.findViewById(R.id.view_pager)).getChildAt(0).findViewById(R.id.open).performClick();
		Activity login = TestApp.next();
		assertTrue(login instanceof LoginActivity);
		assertEquals("博睿职业培训学院", login.getIntent().getStringExtra("school"));
	}
}
