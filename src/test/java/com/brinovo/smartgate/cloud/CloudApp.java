package com.brinovo.smartgate.cloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.framework.TestApp;
import com.brinovo.smartgate.stub.StubServer;
import com.brinovo.smartgate.ui.activity.DiscoveryActivity;
import com.brinovo.smartgate.ui.activity.YunLoginActivity;
import com.brinovo.smartgate.utils.VCache;
import com.brinovo.smartgate.view.PullBothListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * TestApp for the cloud screens: no cloud user at the start (cleared as the cloud logout does),
 * and the activities a test opened are destroyed at its end, as leaving them would: the discovery
 * tabs are singleton fragments that a live activity would keep.
 */
class CloudApp {

	private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	private static JSONArray services, relations;
	private static int moreServices;

	static void setUp() {
		TestApp.setUp();
		VCache.setCacheYunUser(RuntimeEnvironment.getApplication(), new VUser());
	}

	static void tearDown() {
		for (int i = opened.size() - 1; i >= 0; i--) {
			opened.get(i).pause().stop().destroy();
		}
		opened.clear();
		for (; moreServices > 0; moreServices--) {
			services.remove(services.length() - 1);
			relations.remove(relations.length() - 1);
		}
	}

	/** This many services more in the cloud store, in category 1 and linked to chenliu; tearDown takes them out. */
	static void moreServices(int count) throws Exception {
		services = StubServer.store().cloud().getJSONArray("services");
		relations = StubServer.store().cloud().getJSONArray("users").getJSONObject(0).getJSONArray("relations");
		for (int i = 1; i <= count; i++) {
			String number = String.valueOf(30000 + i);
			services.put(new JSONObject().put("register_uid", "s-" + number)
					.put("register_code", number).put("service_cate", 1).put("commany_name", "培训机构" + i)
					.put("server_url", "http://school" + i + ".example").put("service_users", 1));
			relations.put(new JSONObject().put("serviceno", number).put("account", "chenliu").put("password", "cl123456"));
			moreServices++;
		}
	}

	/** Taps the footer of the discovery tab's list, which reads 加载更多 while the server has more. */
	static void more(View content) {
		ListView list = ((PullBothListView) content.findViewById(R.id.pbv_discovery_content)).getListView();
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals("加载更多", ((TextView) footer.findViewById(R.id.pulldown_footer_text)).getText().toString());
		footer.performClick();
	}

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		opened.add(controller);
		return controller.setup().get();
	}

	/** The opened activity shown again, as when the user comes back to it. */
	static void resume(Activity activity) {
		for (ActivityController<?> controller : opened) {
			if (controller.get() == activity) {
				controller.pause().stop().restart().start().resume();
			}
		}
	}

	/** The activity that the app started last, opened; null when none was started. */
	static Activity next() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = null;
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			intent = i;
		}
		return intent == null ? null
				: open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	/** YunLoginActivity with the account and password typed and login clicked. */
	static YunLoginActivity cloudLogin(Intent intent, String account, String password) {
		YunLoginActivity login = open(YunLoginActivity.class,
				intent != null ? intent : new Intent(RuntimeEnvironment.getApplication(), YunLoginActivity.class));
		((EditText) login.findViewById(R.id.account)).setText(account);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
		return login;
	}

	/** The cloud user logged in from the discovery screen's user icon; the screens it opened are dropped. */
	static void cloudLoggedIn(String account, String password) {
		cloudLogin(null, account, password);
		TestApp.waitFor(() -> !TextUtils.isEmpty(cloudUser().getUserName()));
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	static VUser cloudUser() {
		return VCache.getYunCacheUser(RuntimeEnvironment.getApplication());
	}

	/** The texts of the visible text views under the view. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts;
	}

	/** DiscoveryActivity as the school screen's "no service number" link opens it. */
	static DiscoveryActivity discovery() {
		return open(DiscoveryActivity.class, new Intent(RuntimeEnvironment.getApplication(), DiscoveryActivity.class)
				.putExtra("noservice", "noservice"));
	}
}
