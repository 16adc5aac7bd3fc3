/*
 * Tests sign-up from the login screen. login() builds LoginActivity with a server URL and a school
 * number as extras. The first test fills in the form and confirms it, then checks that the main
 * screen opens, the cached user has the new nickname, and the stub store holds the account under
 * that school. The second test checks that a school which forbids sign-up keeps the register
 * button hidden.
 */
package com.brinovo.smartgate.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.framework.TestApp;
import com.brinovo.smartgate.stub.StubServer;
import com.brinovo.smartgate.ui.activity.LoginActivity;
import com.brinovo.smartgate.ui.activity.NavigationDrawerActivity;
import com.brinovo.smartgate.ui.activity.UserResgisterActivity;
import com.brinovo.smartgate.utils.VCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Before
	public void setUp() {
		TestApp.setUp();
	}

	/**
	 * serviceurl and num are the extras the login screen reads to know which server and school to
	 * use.
	 */
	private static LoginActivity login(String serviceUrl, String num) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
				.putExtra("serviceurl", serviceUrl).putExtra("num", num);
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	@Test
	public void newAccountIsStoredAndOpensTheMainScreen() {
		LoginActivity login = login("http://127.0.0.1", "10001");
		View register = login.findViewById(R.id.btn_user_register);
		// The register button only becomes visible once the school's settings have arrived, so the
		// test waits before tapping it.
		TestApp.waitFor(() -> register.getVisibility() == View.VISIBLE);
		register.performClick();
		Activity form = TestApp.next();
		assertTrue(form instanceof UserResgisterActivity);

		((EditText) form.findViewById(R.id.nickName)).setText("赵六");
		((EditText) form.findViewById(R.id.account)).setText("zhaoliu");
		((EditText) form.findViewById(R.id.pwd)).setText("secret1");
		((EditText) form.findViewById(R.id.re_pwd)).setText("secret1");
		form.findViewById(R.id.confirm).performClick();
		// Registering runs in the background; the main screen is started only after the server
		// answers.
		TestApp.waitFor(() -> TestApp.started() != null);

		assertTrue(TestApp.next() instanceof NavigationDrawerActivity);
		assertEquals("赵六", VCache.getCacheUser(form).getUserName());
		// The account is looked up under school 10001 in the stub store, where registration must
		// have written it.
		assertNotNull(StubServer.store().user(StubServer.store().schoolByNumber("10001"), "zhaoliu"));
	}

	@Test
	public void registerIsHiddenWhereTheSchoolForbidsIt() {
		LoginActivity login = login("http://localhost", "10002");
		// The preference is written once the login screen has checked the server; idling the main
		// looper then runs the queued UI updates before the visibility is read.
		TestApp.waitFor(() -> login.getSharedPreferences("volvo_prefence", 0).contains("use_local_server"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, login.findViewById(R.id.btn_user_register).getVisibility());
	}
}
