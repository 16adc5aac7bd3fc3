package com.brinovo.smartgate.stub;

import com.brinovo.smartgate.stub.StubServer.Call;
import com.brinovo.smartgate.stub.StubServer.Refused;
import com.brinovo.smartgate.stub.StubServer.Request;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The cloud hosts' calls (cloud.example, cloudservice.example, cloudservice.campus.example,
 * service.example): cloud users, their links to school users, the discovery catalogue and the
 * cloud notices, from {@link Store#cloud()}. A service whose number is a seed school's takes that
 * school's name, server, logo, type and user count. Calls that come unsigned (no "sign": the old
 * VConn calls of UserModel and ComMode) are answered in the old shapes those classes read.
 */
public class CloudCalls {

	private static final byte[] AIR_KEY = "SmartGate".getBytes(StandardCharsets.UTF_8);

	private final Store store;

	private CloudCalls(Store store) {
		this.store = store;
	}

	/** Registers after SchoolCalls: getServerURL, validPreLogin and login get their old unsigned shapes. */
	static void register(Map<String, Call> calls, Store store) {
		CloudCalls c = new CloudCalls(store);
		calls.put("UserLogin", c::userLogin);
		calls.put("SimpleUserRegister", c::simpleUserRegister);
		calls.put("UserUpdate", r -> unsigned(r) ? status(c::userUpdate, r) : c.userUpdate(r));
		calls.put("AddUserRelation", c::addUserRelation);
		calls.put("GetServiceCateList", c::getServiceCateList);
		calls.put("GetServiceList", c::getServiceList);
		calls.put("GetServiceDetail", c::getServiceDetail);
		calls.put("GetMobileNotify", c::getMobileNotify);
		Call serverUrl = calls.get("getServerURL");
		Call preLogin = calls.get("validPreLogin");
		Call login = calls.get("login");
		calls.put("getServerURL", r -> unsigned(r) ? inkey(serverUrl, r) : serverUrl.answer(r));
		calls.put("validPreLogin", r -> unsigned(r) ? inkey(preLogin, r) : preLogin.answer(r));
		calls.put("login", r -> unsigned(r) ? status(login, r) : login.answer(r));
	}

	private Object userLogin(Request r) throws Exception {
		JSONObject user = signedIn(r.param("username"), r.param("password"));
		return new JSONObject().put("msg", "登录成功").put("inkey", userInfo(user));
	}

	/** Registers a cloud user whose username is loginName (the app sends the email there). */
	private Object simpleUserRegister(Request r) throws Exception {
		String loginName = r.param("loginName");
		String password = SchoolCalls.airDecode(r.param("password"));
		if (loginName.isEmpty() || password == null || password.isEmpty()) {
			throw new Refused("账号和密码不能为空");
		}
		if (user(loginName) != null) {
			throw new Refused("该账号已注册");
		}
		JSONObject user = new JSONObject().put("username", loginName).put("password", password)
				.put("nickname", r.param("nickname")).put("email", r.param("email"))
				.put("relations", new JSONArray());
		store.cloud().getJSONArray("users").put(user);
		return new JSONObject().put("msg", "注册成功").put("inkey", userInfo(user));
	}

	private Object userUpdate(Request r) throws Exception {
		JSONObject user = signedIn(r.param("username"), r.param("password"));
		user.put("nickname", r.param("nick")).put("email", r.param("email")).put("sex", r.param("sex"))
				.put("birthday", r.param("birthday")).put("province", r.param("province"))
				.put("city", r.param("city")).put("mobile", r.param("mobile"));
		return new JSONObject().put("msg", "修改成功");
	}

	/** Links a cloud user to his account at a service (servicepassword comes plain); one link per service. */
	private Object addUserRelation(Request r) throws Exception {
		JSONObject user = user(r.param("username"));
		if (user == null) {
			throw new Refused("云账号不存在");
		}
		String serviceno = r.param("serviceno");
		if (service(serviceno) == null) {
			throw new Refused("服务不存在");
		}
		JSONArray relations = user.getJSONArray("relations");
		for (int i = relations.length() - 1; i >= 0; i--) {
			if (serviceno.equals(relations.getJSONObject(i).optString("serviceno"))) {
				relations.remove(i);
			}
		}
		relations.put(new JSONObject().put("serviceno", serviceno)
				.put("account", r.param("serviceusername")).put("password", r.param("servicepassword")));
		return new JSONObject().put("msg", "关联成功");
	}

	private Object getServiceCateList(Request r) throws Exception {
		return new JSONObject().put("msg", "").put("totalPageNum", 1)
				.put("inkey", store.cloud().getJSONArray("categories"));
	}

	/**
	 * A page of services (pageIndex, pNum) filtered by category (cateid), by a cloud user's links
	 * (UserName, with his account and encoded password there) and by a text in the name or number
	 * (StrSearch); inkey = [carousel (IsLoadScroll=Y: the services marked "scroll"), page].
	 */
	private Object getServiceList(Request r) throws Exception {
		int pageIndex = Math.max(1, Integer.parseInt(r.param("pageIndex")));
		int pNum = Math.max(1, Integer.parseInt(r.param("pNum")));
		JSONObject user = r.param("UserName").isEmpty() ? null : user(r.param("UserName"));
		JSONArray top = new JSONArray();
		JSONArray found = new JSONArray();
		JSONArray services = store.cloud().getJSONArray("services");
		for (int i = 0; i < services.length(); i++) {
			JSONObject service = info(services.getJSONObject(i));
			if ("Y".equals(r.param("IsLoadScroll")) && service.optBoolean("scroll")) {
				top.put(service);
			}
			JSONObject relation = user == null ? null : relation(user, service.getString("register_code"));
			if ((!r.param("cateid").isEmpty() && !r.param("cateid").equals(service.optString("service_cate")))
					|| (!r.param("UserName").isEmpty() && relation == null)
					|| !(service.optString("commany_name") + service.optString("register_code")).contains(r.param("StrSearch"))) {
				continue;
			}
			found.put(service.put("ServiceUserName", relation == null ? "" : relation.optString("account"))
					.put("ServicePassword", relation == null ? "" : airEncode(relation.optString("password"))));
		}
		JSONArray page = new JSONArray();
		for (int i = (pageIndex - 1) * pNum; i < found.length() && i < pageIndex * pNum; i++) {
			page.put(found.get(i));
		}
		return new JSONObject().put("msg", "").put("totalPageNum", (found.length() + pNum - 1) / pNum)
				.put("inkey", new JSONArray().put(top).put(page));
	}

	private Object getServiceDetail(Request r) throws Exception {
		JSONObject service = service(r.param("serviceno"));
		if (service == null) {
			throw new Refused("服务不存在");
		}
		JSONObject detail = info(service);
		JSONArray shots = service.getJSONArray("screenshots");
		StringBuilder screenshots = new StringBuilder();
		for (int i = 0; i < shots.length(); i++) {
			screenshots.append(i == 0 ? "" : ",").append(shots.getString(i));
		}
		detail.put("screenshots", screenshots.toString()).put("is_shuffling", service.optBoolean("scroll") ? 1 : 0);
		return new JSONObject().put("msg", "").put("inkey", new JSONArray().put(detail));
	}

	/** The task reads data.inkey as an object (the latest notice); ComMode reads [status, notices]. */
	private Object getMobileNotify(Request r) throws Exception {
		JSONArray notices = store.cloud().getJSONArray("notices");
		if (unsigned(r)) {
			return new JSONArray().put(new JSONObject().put("isSuccess", true).put("errMsg", "")).put(notices).toString();
		}
		return new JSONObject().put("msg", "").put("inkey", notices.getJSONObject(notices.length() - 1));
	}

	private JSONObject signedIn(String username, String password) throws Exception {
		JSONObject user = user(username);
		if (user == null || !user.optString("password").equals(SchoolCalls.airDecode(password))) {
			throw new Refused("用户名或密码错误");
		}
		return user;
	}

	private JSONObject user(String username) throws Exception {
		JSONArray users = store.cloud().getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).optString("username").equals(username)) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject relation(JSONObject user, String serviceno) throws Exception {
		JSONArray relations = user.getJSONArray("relations");
		for (int i = 0; i < relations.length(); i++) {
			if (serviceno.equals(relations.getJSONObject(i).optString("serviceno"))) {
				return relations.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONObject service(String serviceno) throws Exception {
		JSONArray services = store.cloud().getJSONArray("services");
		for (int i = 0; i < services.length(); i++) {
			if (services.getJSONObject(i).optString("register_code").equals(serviceno)) {
				return services.getJSONObject(i);
			}
		}
		return null;
	}

	/** A copy of the service with its school's data and its category name. */
	private JSONObject info(JSONObject service) throws Exception {
		JSONObject info = new JSONObject(service.toString());
		info.remove("screenshots");
		JSONObject school = store.schoolByNumber(service.optString("register_code"));
		if (school != null) {
			info.put("commany_name", school.optString("company")).put("server_url", school.optString("serverURL"))
					.put("service_logo", school.optString("serverURL") + school.optString("logo"))
					.put("service_type", school.optInt("type")).put("service_users", school.getJSONArray("users").length());
		}
		JSONArray categories = store.cloud().getJSONArray("categories");
		for (int i = 0; i < categories.length(); i++) {
			if (categories.getJSONObject(i).optInt("SeqId") == service.optInt("service_cate")) {
				info.put("TypeName", categories.getJSONObject(i).optString("TypeName"));
			}
		}
		return info;
	}

	/** data.inkey of a cloud login: the user, his password encoded as the app's AirEncode does. */
	private static JSONObject userInfo(JSONObject user) throws Exception {
		JSONObject info = new JSONObject();
		for (String field : new String[] { "birthday", "email", "nickname", "mobile", "sex", "Portrait", "username", "province", "city" }) {
			info.put(field, user.optString(field));
		}
		return info.put("key", UUID.randomUUID().toString().replace("-", ""))
				.put("userpassword", airEncode(user.optString("password")));
	}

	private static boolean unsigned(Request r) {
		return r.param("sign").isEmpty();
	}

	/** Old shape of getServerURL and validPreLogin: the server's data itself, or just errorMsg. */
	private static Object inkey(Call call, Request r) throws Exception {
		try {
			return ((JSONObject) call.answer(r)).getJSONObject("inkey").toString();
		} catch (Refused e) {
			return new JSONObject().put("errorMsg", e.getMessage()).toString();
		}
	}

	/** Old shape of login and UserUpdate: [{isSuccess, errorMsg}]. */
	private static Object status(Call call, Request r) throws Exception {
		JSONObject status = new JSONObject().put("isSuccess", true).put("errorMsg", "");
		try {
			call.answer(r);
		} catch (Refused e) {
			status.put("isSuccess", false).put("errorMsg", e.getMessage());
		}
		return new JSONArray().put(status).toString();
	}

	/** STextUtils.AirEncode: XOR with "SmartGate", then Base64. */
	private static String airEncode(String text) {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < data.length; i++) {
			data[i] ^= AIR_KEY[i % AIR_KEY.length];
		}
		return Base64.getEncoder().encodeToString(data);
	}
}
