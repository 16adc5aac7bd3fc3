/*
 * Fetches a user's notification count from the message service. request builds the
 * GetUserNotifyCount parameters and sends them through SmargateHttpClient to the user's service
 * URL. The private response package then parses the returned bytes into a
 * UserNotifyCountHttpResponse, setting ok and the NotifyCountInfo. The request time is copied onto
 * the response before parsing because the parser accepts a reply only when its timeStamp equals
 * that time.
 */
package com.brinovo.smartgate.network.httptask;

import android.text.TextUtils;

import com.brinovo.smartgate.entity.EntityFactory;
import com.brinovo.smartgate.entity.NotifyCountInfo;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.imagedownload.utils.AbstractRequestPackage;
import com.brinovo.smartgate.imagedownload.utils.AppException;
import com.brinovo.smartgate.imagedownload.utils.SmargateHttpClient;
import com.brinovo.smartgate.imagedownload.utils.SmargateResponsePackage;
import com.brinovo.smartgate.network.HttpResponse;

import java.net.URLEncoder;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserNotifyCountHttpTask {// 请求信息

	public UserNotifyCountHttpResponse request(VUser user) {
		Hashtable<String, Object> params = new Hashtable<String, Object>(1);
		params.put("methodName", "GetUserNotifyCount");
		// URLEncoder.encode throws NullPointerException on a null uid, and this runs before the
		// try, so that exception reaches the caller instead of producing a null result.
		params.put("userUid", URLEncoder.encode(user.getUid()));

		params.put("sPlat", 1);
		params.put("iver", URLEncoder.encode("1.0"));
		HttpRequestPackage requestPackage = new HttpRequestPackage();
		SmargateResponsePackage responsePackage = new HttpResponsePackage();
		UserNotifyCountHttpResponse appsHttpResponse = new UserNotifyCountHttpResponse();
		requestPackage.setParams(params);
		try {
			SmargateHttpClient.request(requestPackage, responsePackage,
					user.getServiceUrl());
			appsHttpResponse.setTime(requestPackage.getTime());
			responsePackage.getResponseData(appsHttpResponse);

		} catch (AppException e) {
		
			// Only AppException becomes a null result; any other exception from the call
			// propagates.
			appsHttpResponse = null;
		}

		return appsHttpResponse;
	}

	private class HttpRequestPackage extends AbstractRequestPackage {

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl(String url) {
			return new StringBuilder(String.valueOf(url))
					.append("/user/mobileservice/messageservice.ashx")
					.toString();
		}

		public int getRequestType() {
			return 1;
		}

	}

	private class HttpResponsePackage implements
			SmargateResponsePackage<UserNotifyCountHttpResponse> {

		// 请求返回信息
		private byte[] data;

		public void setContext(byte[] data) {
			this.data = data;
		}

		public void getResponseData(UserNotifyCountHttpResponse appsHttpResponse) {
			// Missing or empty bytes mark the response not ok without touching info, so getUser
			// then returns null.
			if (data != null && data.length > 0) {
				// 转化为字符串
				try {

					String result = new String(data);
				

					if (!TextUtils.isEmpty(result)) {

						JSONObject jsonNotifyCount = new JSONObject(result);
						String time = appsHttpResponse.getTime();

						boolean isSuccess = jsonNotifyCount
								.optBoolean("isSuccess");

						// Both conditions must hold, and the match is an exact string comparison;
						// a reply without timeStamp gives an empty string from optString and so
						// fails the check.
						if (isSuccess
								&& time.equals(jsonNotifyCount
										.optString("timeStamp"))) {
							JSONObject dataObj = jsonNotifyCount
									.getJSONObject("data");
							if (dataObj != null) {
								JSONArray inkeyArray = dataObj
										.getJSONArray("inkey");
								if (inkeyArray != null && inkeyArray.length()>0) {
									
									
									// Index 1 is the second element of inkey, so an inkey of one
									// element makes getJSONArray throw and the catch marks the
									// response not ok; for [[a],[b,c]] the count is built from
									// [b,c].
									JSONArray messageArray = inkeyArray
											.getJSONArray(1);

									if (messageArray != null) {
										appsHttpResponse.setOk(true);

										NotifyCountInfo notifyInfo = EntityFactory
												.createNotifyCount(messageArray);
										appsHttpResponse.setUser(notifyInfo);
									} else {
										appsHttpResponse.setOk(false);
									}
								} else {
									// An empty inkey counts as success, but no NotifyCountInfo is
									// set.
									appsHttpResponse.setOk(true);
								}

							} else {
								appsHttpResponse.setOk(true);
							}
						} else {
							appsHttpResponse.setOk(false);
						}
					}

				} catch (Exception e) {
					appsHttpResponse.setOk(false);
				}
			} else {
				appsHttpResponse.setOk(false);
			}

		}
	}

	public class UserNotifyCountHttpResponse extends HttpResponse {

		private static final long serialVersionUID = -4462924035676817871L;
		private NotifyCountInfo info;

		public NotifyCountInfo getUser() {
			return info;
		}

		public void setUser(NotifyCountInfo result) {
			this.info = result;
		}

	}
}
