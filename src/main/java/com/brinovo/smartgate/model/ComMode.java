/*
 * Calls the forum and cloud-notification web services through VConn.getRequest, passing a method
 * name and parameters. It returns either the raw reply or the notification counts parsed from it.
 */
package com.brinovo.smartgate.model;

import android.content.Context;
import android.text.TextUtils;

import com.brinovo.smartgate.entity.EntityFactory;
import com.brinovo.smartgate.entity.NotifyCountInfo;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.network.VConn;
import com.brinovo.smartgate.utils.VersionUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ComMode {

	/**
	 * 评论话题
	 */
	public static String topicCommend(Context context, VUser user,
			String topicUid) throws Exception {
		String rstStr = null;
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("method", "TopicCommend");
		// The user key is URL-encoded with the platform default charset, then trimmed.
		parameters.put("key", URLEncoder.encode(user.getKey()).trim());
		parameters.put("topicUid", topicUid);
		parameters.put("sPlat", 1);
		// The service's reply string is returned unchanged.
		rstStr = VConn.getRequest(context, user.getServiceUrl()
				+ "/user/mobileservice/mobileForumService.ashx", parameters);
		return rstStr;
	}


	/**
	 * 检测云服务消息通知
	 */
	public static List<NotifyCountInfo> getCloudNotifyCount(Context context) throws Exception {
		List<NotifyCountInfo> list = null;
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("methodName", "GetMobileNotify");
		parameters.put("version", VersionUtils.getVolvoVersionName(context, false));

		String result = VConn.getRequest(context, "http://service.example/mobile/MobileUserHandler.ashx", parameters);

		// An empty or null reply returns null rather than an empty list. A non-empty reply must be
		// a JSON array, or the JSONException propagates to the caller.
		if (!TextUtils.isEmpty(result)) {
			final JSONArray messageArray = new JSONArray(result);
			list = EntityFactory.createCloudNotifyCount(context, messageArray);
		}

		return list;
	}

}
