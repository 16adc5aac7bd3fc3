/*
 * Tests the settings screen and the pages it opens, plus two drawer entries that show inside the
 * main screen. setUp sets up a saved login and builds the main activity. choose() picks a drawer
 * entry by its label and returns the next started activity; settings() also waits for the settings
 * layout to appear. The tests cover the person page and password change, the auto-login
 * preference, clearing the cache through a confirm dialog, the about page and the feedback web
 * page.
 */
package com.brinovo.smartgate.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.framework.TestApp;
import com.brinovo.smartgate.ui.activity.AboutActivity;
import com.brinovo.smartgate.ui.activity.ModifyPassWordActivity;
import com.brinovo.smartgate.ui.activity.NavigationDrawerActivity;
import com.brinovo.smartgate.ui.activity.PersonActivity;
import com.brinovo.smartgate.ui.activity.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private NavigationDrawerActivity main;

	@Before
	public void setUp() {
		TestApp.setUp();
		TestApp.loggedIn();
		main = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
	}

	private Activity choose(String menu) {
		TestApp.choose(main, menu);
		return TestApp.next();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private SettingActivity settings() {
		SettingActivity settings = (SettingActivity) choose("设置");
		// The settings content appears later, so the auto-login checkbox is the sign that the
		// screen is ready.
		TestApp.waitFor(() -> settings.findViewById(R.id.cb_auto_login) != null);
		return settings;
	}

	@Test
	public void personPageShowsTheUserAndOffersThePasswordChange() {
		SettingActivity settings = settings();
		settings.findViewById(R.id.tv_person_info).performClick();
		Activity person = TestApp.next();
		assertTrue(person instanceof PersonActivity);
		// Idling the main looper lets queued work fill the user's fields before they are read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("张三", text(person, R.id.personname));
		assertEquals("zhangsan@example.com", text(person, R.id.email));
		assertEquals("13800000001", text(person, R.id.phoneNum));

		person.findViewById(R.id.tv_modify_password).performClick();
		Activity modify = TestApp.next();
		assertTrue(modify instanceof ModifyPassWordActivity);
		// Submitting the password form with nothing typed is refused with a toast.
		modify.findViewById(R.id.btn_modify_submit).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myInfoMenuShowsTheUser() {
		// This entry shows its page inside the main screen, so the title and login name are read
		// from main.
		choose("个人信息");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("个人信息", text(main, R.id.tv_commontitle_center_title));
		assertEquals("zhangsan", text(main, R.id.loginName));
	}

	@Test
	public void autoLoginToggleIsSavedAndClearingTheCacheEmptiesIt() {
		SettingActivity settings = settings();
		((CheckBox) settings.findViewById(R.id.cb_auto_login)).performClick();
		// The default passed is true, so reading false proves the tap wrote the unchecked state
		// under stateauto_login.
		assertFalse(settings.getSharedPreferences("volvo_prefence", 0).getBoolean("stateauto_login", true));

		settings.findViewById(R.id.rl_clear_cache).performClick();
		// The confirm dialog is a fragment added later, so the looper is idled before it is looked
		// up by its tag.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View dialog = ((FragmentActivity) settings).getSupportFragmentManager()
				.findFragmentByTag("SettingInfoFragment").getView();
		dialog.findViewById(R.id.positive).performClick();
		// The size label reads 0KB once clearing is done, and the toast confirms it.
		TestApp.waitFor(() -> "0KB".equals(text(settings, R.id.tv_cash_size)));
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutAndSuggestionPagesOpen() {
		SettingActivity settings = settings();
		settings.findViewById(R.id.tv_about).performClick();
		Activity about = TestApp.next();
		assertTrue(about instanceof AboutActivity);
		assertEquals("SmartGate", text(about, R.id.tv_app_info));

		// The feedback entry loads into a WebView in the main screen; the expected URL is the
		// saved server URL with suggestion.html appended.
		choose("意见反馈");
		TestApp.waitFor(() -> main.findViewById(R.id.webView) != null
				&& shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl() != null);
		assertEquals("http://127.0.0.1/suggestion.html",
				shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
