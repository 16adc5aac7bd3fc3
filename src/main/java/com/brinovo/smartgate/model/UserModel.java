/*
 * Resolves server details for the app and validates or updates a user through VConn GET requests,
 * parsing the JSON replies. The two server lookups parse one JSON object into a ServerMessage,
 * while login and profile update read the first element of a JSON array. Every method declares
 * throws Exception, so network and parse errors reach the caller, and an empty reply yields null.
 */
package com.brinovo.smartgate.model;

import android.content.Context;
import android.text.TextUtils;

import com.brinovo.smartgate.entity.EntityFactory;
import com.brinovo.smartgate.entity.ServerMessage;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.network.VConn;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserModel {
	/**
	 * 从登陆界面传输过来的，根据trainCode获取url等服务器相关信息的方法
	 * 
	 * @return
	 */
	public static ServerMessage loginServer(Context context, String trainCode)
			throws Exception {
		ServerMessage serverMessage = null;
		Map<String, Object> params = new HashMap<String, Object>();
		// This fixed host expects the operation under methodName, not method as the per-server
		// endpoints do.
		params.put("methodName", "getServerURL");
		params.put("trainCode", trainCode);
		String str = VConn.getRequest(context,
				"http://service.example/mobile/smartcloudcommonhandler.ashx", params);
		// An empty or null reply gives null; a non-empty reply that is not a JSON object throws to
		// the caller.
		if (!TextUtils.isEmpty(str)) {
			JSONObject jsonObj = new JSONObject(str);
			serverMessage = EntityFactory.createServerMessage(jsonObj);
		} else {
			serverMessage = null;
		}
		return serverMessage;
	}

	/**
	 * 根据已经获取已经获取到的url地址获取serverMessage等相关信息的方法
	 * 
	 * @return
	 */
	public static ServerMessage loginServerByDomain(Context context,
			String validVal) throws Exception {
		ServerMessage serverMessage = null;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("method", "validPreLogin");
		params.put("validVal", validVal);
		// validVal is both sent as a parameter and used as the base URL, so it must be a prefix
		// the endpoint path can be appended to.
		String str = VConn.getRequest(context, validVal
				+ "/user/mobileservice/UserService.ashx", params);
		if (!TextUtils.isEmpty(str)) {
			JSONObject jsonObj = new JSONObject(str);
			serverMessage = EntityFactory.createServerMessage(jsonObj);
		} else {
			serverMessage = null;
		}
		return serverMessage;
	}

	/**
	 * 登录验证的方法
	 * 
	 * @return
	 */
	public static String loginValidate(Context context, String loginName,
			String passWord, String url, String num) throws Exception {
		String result = null;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("method", "login");
		// loginName and password are sent without URL encoding, unlike the key and uid fields in
		// the other requests.
		params.put("loginName", loginName);
		params.put("password", passWord);
		params.put("sPlat", 1);
		String str = VConn.getRequest(context, url
				+ "/user/mobileservice/userservice.ashx", params);
		if (!TextUtils.isEmpty(str)) {
			JSONArray jsonarray = new JSONArray(str);
			JSONObject jsonObj = jsonarray.getJSONObject(0);
			String isSuccess = jsonObj.optString("isSuccess");
			// Only the exact string false counts as failure. A missing isSuccess becomes "" and
			// yields "true", so a reply of [{}] passes login.
			if (isSuccess.equals("false")) {
				result = null;
			} else {
				result = "true";
			}
		} else {
			result = null;
		}
		return result;
	}

	public static String upDateUserInfo(Context context, VUser user,
			String nick) throws Exception {
		String result = null;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("methodName", "UserUpdate");
		// Only username and password are URL-encoded; nick and the other profile fields go as
		// given.
		params.put("username", URLEncoder.encode(user.getUserName()));
		params.put("password", URLEncoder.encode(user.getUser_pwd()));
		// nick 昵称
		params.put("nick", nick);
		params.put("email", user.getEmail());
		params.put("sex", user.getSex());
		params.put("birthday", user.getBirthday());
		params.put("province", user.getProvince());
		params.put("city", user.getCity());
		params.put("mobile", user.getMobilephone());
		String str = VConn.getRequest(context,
				"http://service.example/MobileUserHandler.ashx", params);
		if (!TextUtils.isEmpty(str)) {
			JSONArray jsonarray = new JSONArray(str);
			String isSuccess = jsonarray.getJSONObject(0).optString("isSuccess");
			// Returns errorMsg whatever isSuccess says. A reply without errorMsg yields an empty
			// string, not null, so callers cannot tell success from this value alone.
			result = jsonarray.getJSONObject(0).optString("errorMsg");
			if (isSuccess.equals("false")) {
			}
		} else {
			result = null;
		}
		return result;
	}
}
