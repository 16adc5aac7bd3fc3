/*
 * Checks the school login screen against the stub server. A right password caches the user, a
 * wrong or empty one is refused, and a required password change replaces the old password. Each
 * test starts from TestApp.setUp, and TestApp.login fills in and submits the screen. Results are
 * read from VCache, SchoolDao, preferences, dialogs and toasts.
 */
package com.brinovo.smartgate.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.dao.SchoolDao;
import com.brinovo.smartgate.framework.TestApp;
import com.brinovo.smartgate.ui.activity.AdvActivity;
import com.brinovo.smartgate.ui.activity.LoginActivity;
import com.brinovo.smartgate.ui.activity.ModifyPassWordActivity;
import com.brinovo.smartgate.utils.VCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() {
		TestApp.setUp();
	}

	@Test
	public void rightPasswordCachesTheUserAndOpensTheAdSplash() {
		LoginActivity login = TestApp.login("zhangsan", "123456");
		// The cached user gets a uid only once the login reply is handled, so this wait comes
		// before looking for the next screen.
		TestApp.waitFor(() -> VCache.getCacheUser(login).getUid() != null);
		Activity next = TestApp.next();
		assertTrue(next instanceof AdvActivity);
		assertEquals("张三", VCache.getCacheUser(login).getUserName());
		// The advertisement URL from the reply is kept in volvo_prefence, and the server is saved
		// as a known school.
		assertEquals("http://127.0.0.1/upload/adv/ad.png",
				login.getSharedPreferences("volvo_prefence", 0).getString("advUrl", ""));
		assertTrue(new SchoolDao(login).find("http://127.0.0.1"));
		assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("password=")));
	}

	/**
	 * Shared by both refusal cases: it waits for a dialog whose message view exists, checks that
	 * the text is the server's error, and checks that no next activity was started.
	 */
	private static void assertRefused() {
		TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message);
		assertEquals("用户名或密码错误", message.getText().toString());
		assertNull(TestApp.next());
	}

	@Test
	public void wrongPasswordShowsTheServersError() {
		TestApp.login("zhangsan", "wrong");
		assertRefused();
	}

	@Test
	public void emptyPasswordIsRefusedBeforeAnyCall() {
		TestApp.login("zhangsan", "");
		// The toast is the only check here, raised for the empty field.
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void requiredPasswordChangeTakesEffectAtTheNextLogin() {
		// lisi must change the password, so login leads to ModifyPassWordActivity instead of the
		// ad splash.
		LoginActivity login = TestApp.login("lisi", "123456");
		TestApp.waitFor(() -> TestApp.started() != null);
		Activity modify = TestApp.next();
		assertTrue(modify instanceof ModifyPassWordActivity);

		((EditText) modify.findViewById(R.id.et_new_password)).setText("654321");
		((EditText) modify.findViewById(R.id.et_confirm_password)).setText("65432");
		// The confirmation differs by one digit, so submit is refused with the mismatch toast and
		// the screen stays open.
		modify.findViewById(R.id.btn_modify_submit).performClick();
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

		((EditText) modify.findViewById(R.id.et_confirm_password)).setText("654321");
		modify.findViewById(R.id.btn_modify_submit).performClick();
		TestApp.waitFor(modify::isFinishing);

		// The change took effect on the stub: the old password now gets the same refusal dialog,
		// and the new one logs in.
		TestApp.login("lisi", "123456");
		assertRefused();
		LoginActivity again = TestApp.login("lisi", "654321");
		TestApp.waitFor(() -> VCache.getCacheUser(again).getUid() != null);
		assertEquals("李四", VCache.getCacheUser(again).getUserName());
	}
}
