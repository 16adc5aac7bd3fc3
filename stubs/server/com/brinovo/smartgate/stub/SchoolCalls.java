package com.brinovo.smartgate.stub;

import com.brinovo.smartgate.stub.StubServer.Call;
import com.brinovo.smartgate.stub.StubServer.Refused;
import com.brinovo.smartgate.stub.StubServer.Request;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The cloud host's getServerURL and the school server's calls for choosing a school, logging in,
 * registering, the password, the home page and notices. Each method gets the request and returns
 * the reply's "data"; the JSON shapes are the ones the app's tasks and EntityFactory read.
 */
public class SchoolCalls {

	/** Fields of a user that login and register send back in data.inkey[0]. */
	private static final String[] USER_FIELDS = { "is_showAbout", "dept_name", "birthday", "dept_uid",
			"email", "full_dept_name", "join_date", "login_name", "mobilephone", "sex", "telephone",
			"user_uid", "product_name", "user_code", "user_name", "modules_show", "is_OpenThird",
			"app_Name", "app_Url", "app_Img" };

	private static final byte[] AIR_KEY = "SmartGate".getBytes(StandardCharsets.UTF_8);

	private final Store store;

	private SchoolCalls(Store store) {
		this.store = store;
	}

	static void register(Map<String, Call> calls, Store store) {
		SchoolCalls c = new SchoolCalls(store);
		calls.put("getServerURL", c::getServerURL);
		calls.put("validPreLogin", c::validPreLogin);
		calls.put("GetCutscenes", c::getCutscenes);
		calls.put("IsAllow2Register", c::isAllow2Register);
		calls.put("login", c::login);
		calls.put("register", c::register);
		calls.put("getAdv", c::getAdv);
		calls.put("ModifyPwd", c::modifyPwd);
		calls.put("GetUserNotifyCount", c::getUserNotifyCount);
		calls.put("GetHomePageData", c::getHomePageData);
		calls.put("GetTopNews", c::getTopNews);
	}

	/** Cloud: service number (trainCode) → the school's server. */
	private Object getServerURL(Request r) throws Exception {
		JSONObject school = store.schoolByNumber(r.param("trainCode"));
		if (school == null) {
			throw new Refused("服务号不存在");
		}
		return new JSONObject().put("inkey", serverInfo(school));
	}

	/** School: the domain typed on the school screen (validVal = "http://domain") → the school's server. */
	private Object validPreLogin(Request r) throws Exception {
		JSONObject school = store.schoolByUrl(r.param("validVal"));
		if (school == null) {
			throw new Refused("服务器地址不存在");
		}
		return new JSONObject().put("inkey", serverInfo(school));
	}

	private Object getCutscenes(Request r) throws Exception {
		JSONArray inkey = new JSONArray();
		JSONArray urls = r.school().getJSONArray("cutscenes");
		for (int i = 0; i < urls.length(); i++) {
			inkey.put(new JSONObject().put("url", urls.getString(i)));
		}
		return new JSONObject().put("inkey", inkey);
	}

	private Object isAllow2Register(Request r) throws Exception {
		JSONObject school = r.school();
		return new JSONObject().put("isAllow2Register", school.optBoolean("allowRegister"))
				.put("useLocalServer", school.optBoolean("useLocalServer", true));
	}

	private Object login(Request r) throws Exception {
		JSONObject school = r.school();
		JSONObject user = store.user(school, r.param("loginName"));
		if (user == null || !user.optString("password").equals(airDecode(r.param("password")))) {
			throw new Refused("用户名或密码错误");
		}
		store.loggedIn(user, r.param("loginToken"));
		return loginData(school, user);
	}

	private Object register(Request r) throws Exception {
		JSONObject school = r.school();
		if (!school.optBoolean("allowRegister")) {
			throw new Refused("该学校不允许注册");
		}
		String loginName = r.param("loginName");
		String password = airDecode(r.param("password"));
		if (loginName.isEmpty() || password == null || password.isEmpty()) {
			throw new Refused("用户名和密码不能为空");
		}
		JSONObject user = store.addUser(school, loginName, r.param("userName"), password);
		if (user == null) {
			throw new Refused("用户名已存在");
		}
		store.loggedIn(user, r.param("loginToken"));
		return loginData(school, user);
	}

	private Object getAdv(Request r) throws Exception {
		r.user();
		JSONArray inkey = new JSONArray();
		String adv = r.school().optString("adv");
		if (!adv.isEmpty()) {
			inkey.put(new JSONObject().put("url", adv));
		}
		return new JSONObject().put("inkey", inkey);
	}

	private Object modifyPwd(Request r) throws Exception {
		JSONObject user = r.user();
		String password = airDecode(r.param("password"));
		if (password == null || password.isEmpty()) {
			throw new Refused("密码不能为空");
		}
		store.setPassword(user, password);
		return new JSONObject().put("msg", "修改成功");
	}

	/** Unread notices are the school's news that the user has not read ("readNews" of the user). */
	private Object getUserNotifyCount(Request r) throws Exception {
		JSONObject user = r.user();
		JSONObject school = r.school();
		JSONArray news = school.getJSONArray("news");
		JSONArray read = user.optJSONArray("readNews");
		int unread = 0;
		for (int i = 0; i < news.length(); i++) {
			if (!contains(read, news.getJSONObject(i).optString("news_uid"))) {
				unread++;
			}
		}
		JSONObject counts = school.optJSONObject("counts");
		JSONObject count = new JSONObject().put("news_Count", unread)
				.put("study_Count", counts.optInt("study"))
				.put("exam_Count", counts.optInt("exam"))
				.put("qns_Count", counts.optInt("qns"));
		JSONArray inkey = new JSONArray().put(new JSONObject()).put(new JSONArray().put(count));
		return new JSONObject().put("inkey", inkey);
	}

	/** Background images ("|"-separated; the app picks one after the first) and a tile for every menu but the home page. */
	private Object getHomePageData(Request r) throws Exception {
		r.user();
		JSONObject school = r.school();
		JSONArray images = school.getJSONArray("homeImages");
		StringBuilder imgUrl = new StringBuilder();
		for (int i = 0; i < images.length(); i++) {
			imgUrl.append(i == 0 ? "" : "|").append(images.getString(i));
		}
		JSONArray tiles = new JSONArray();
		JSONArray menus = school.getJSONArray("menus");
		for (int i = 0; i < menus.length(); i++) {
			JSONArray items = menus.getJSONObject(i).getJSONArray("child_menu");
			for (int k = 0; k < items.length(); k++) {
				JSONObject item = items.getJSONObject(k);
				if (!"-1".equals(item.optString("menu_flag"))) {
					tiles.put(new JSONObject().put("menu_name", item.optString("menu_name"))
							.put("menu_flag", item.optInt("menu_flag"))
							.put("menu_ico", item.optString("menu_ico")));
				}
			}
		}
		JSONArray inkey = new JSONArray().put(new JSONObject().put("imgUrl", imgUrl.toString())).put(tiles);
		return new JSONObject().put("inkey", inkey);
	}

	private Object getTopNews(Request r) throws Exception {
		r.user();
		JSONObject school = r.school();
		JSONArray news = school.getJSONArray("news");
		JSONArray inkey = new JSONArray();
		for (int i = 0; i < news.length(); i++) {
			JSONObject item = news.getJSONObject(i);
			if (item.optBoolean("top")) {
				inkey.put(new JSONObject().put("news_uid", item.optString("news_uid"))
						.put("news_subject", item.optString("news_subject"))
						.put("news_content", item.optString("news_content"))
						.put("img_url", url(school, item.optString("img_url"))));
			}
		}
		return new JSONObject().put("inkey", inkey);
	}

	private JSONObject serverInfo(JSONObject school) throws Exception {
		return new JSONObject().put("serverURL", school.getString("serverURL"))
				.put("commany_name", school.optString("company"))
				.put("service_users", school.getJSONArray("users").length())
				.put("service_logo", url(school, school.optString("logo")))
				.put("service_type", school.optInt("type"))
				.put("errorMsg", "");
	}

	/** data of login and register: needChangPwd and inkey [user, menus, the school's XMPP server ("chat", null when none)]. */
	private JSONObject loginData(JSONObject school, JSONObject user) throws Exception {
		JSONObject info = new JSONObject();
		for (String field : USER_FIELDS) {
			info.put(field, user.optString(field));
		}
		info.put("key", user.optString("key"));
		info.put("user_photo", url(school, user.optString("user_photo")));
		info.put("user_pwd", "");
		JSONArray inkey = new JSONArray().put(info).put(school.getJSONArray("menus"))
				.put(school.has("chat") ? school.getJSONObject("chat") : JSONObject.NULL);
		return new JSONObject().put("needChangPwd", user.optBoolean("needChangPwd")).put("inkey", inkey);
	}

	private static boolean contains(JSONArray array, String value) {
		for (int i = 0; array != null && i < array.length(); i++) {
			if (value.equals(array.optString(i))) {
				return true;
			}
		}
		return false;
	}

	private static String url(JSONObject school, String path) {
		return path.isEmpty() ? "" : school.optString("serverURL") + path;
	}

	/** The inverse of the app's STextUtils.AirEncode: Base64, then XOR with "SmartGate"; null if not Base64. */
	static String airDecode(String text) {
		try {
			byte[] data = Base64.getDecoder().decode(text);
			for (int i = 0; i < data.length; i++) {
				data[i] ^= AIR_KEY[i % AIR_KEY.length];
			}
			return new String(data, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
