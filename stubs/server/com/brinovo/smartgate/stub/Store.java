package com.brinovo.smartgate.stub;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in server's state: schools with their users, menus, notices and images, read from
 * stubs/server/seed.json (relative to the working directory) and changed in memory by the calls.
 * Schools and users are the seed's JSON objects; users keep their plain password, and the server
 * adds "loginToken" and "key" to a user when it logs in.
 */
public class Store {

	public static final String SEED = "stubs/server/seed.json";

	private final JSONArray schools;
	private final JSONObject cloud;

	private final JSONObject version;

	/** Uploaded pictures by their (lower-case) path on the server. */
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	public Store(File seed) throws Exception {
		String text = new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8);
		JSONObject root = new JSONObject(text);
		schools = root.getJSONArray("schools");
		version = root.getJSONObject("version");
		cloud = root.getJSONObject("cloud");
	}

	/** The app's newest release, as update-server.example's version.html gives it. */
	public JSONObject version() {
		return version;
	}

	/** The cloud hosts' state (seed "cloud"): users with their relations to school users, service categories, services and notices. */
	public JSONObject cloud() {
		return cloud;
	}

	public synchronized JSONObject schoolByNumber(String number) {
		for (int i = 0; i < schools.length(); i++) {
			JSONObject school = schools.optJSONObject(i);
			if (school.optString("number").equals(number)) {
				return school;
			}
		}
		return null;
	}

	/** The school whose serverURL is this URL ("http://host", case and a trailing slash ignored). */
	public synchronized JSONObject schoolByUrl(String url) {
		String wanted = trimSlash(url).toLowerCase();
		for (int i = 0; i < schools.length(); i++) {
			JSONObject school = schools.optJSONObject(i);
			if (trimSlash(school.optString("serverURL")).toLowerCase().equals(wanted)) {
				return school;
			}
		}
		return null;
	}

	/** The school that a request reached, from its Host header. */
	public JSONObject schoolByHost(String host) {
		return host == null ? null : schoolByUrl("http://" + host.replaceFirst(":80$", ""));
	}

	public synchronized JSONObject user(JSONObject school, String loginName) {
		JSONArray users = school.optJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.optJSONObject(i).optString("login_name").equals(loginName)) {
				return users.optJSONObject(i);
			}
		}
		return null;
	}

	public synchronized JSONObject userByUid(JSONObject school, String uid) {
		JSONArray users = school.optJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.optJSONObject(i).optString("user_uid").equals(uid)) {
				return users.optJSONObject(i);
			}
		}
		return null;
	}

	/** Appends a user; null when the login name is taken. */
	public synchronized JSONObject addUser(JSONObject school, String loginName, String userName,
			String password) throws Exception {
		if (user(school, loginName) != null) {
			return null;
		}
		JSONObject user = new JSONObject();
		user.put("login_name", loginName);
		user.put("user_name", userName);
		user.put("password", password);
		user.put("user_uid", UUID.randomUUID().toString());
		user.put("needChangPwd", false);
		school.getJSONArray("users").put(user);
		return user;
	}

	public synchronized void setPassword(JSONObject user, String password) throws Exception {
		user.put("password", password);
		user.put("needChangPwd", false);
	}

	/** Records a login: the token the app sent, and a session key (the "key" that later calls send). */
	public synchronized void loggedIn(JSONObject user, String loginToken) throws Exception {
		user.put("loginToken", loginToken);
		user.put("key", UUID.randomUUID().toString().replace("-", ""));
	}

	public synchronized void putFile(String path, byte[] data) {
		files.put(path.toLowerCase(), data);
	}

	public synchronized byte[] file(String path) {
		return files.get(path);
	}

	private static String trimSlash(String url) {
		return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}
}
