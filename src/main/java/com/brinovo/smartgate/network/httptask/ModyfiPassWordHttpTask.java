/*
 * Sends a password change for a user to that user's service base URL and reports the outcome in a
 * ModyfiPassWordHttpResponse. request URL-encodes the user's uid and the new password into the
 * parameter table, and the client sends them through HttpRequestPackage, whose getUrl appends a
 * fixed service path to the base URL. HttpResponsePackage then parses the returned bytes. The
 * request time is copied onto the response before parsing so that the reply's timeStamp can be
 * checked against it. An AppException from the client makes request return null.
 */
package com.brinovo.smartgate.network.httptask;

import android.text.TextUtils;

import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.imagedownload.utils.AbstractRequestPackage;
import com.brinovo.smartgate.imagedownload.utils.AppException;
import com.brinovo.smartgate.imagedownload.utils.SmargateHttpClient;
import com.brinovo.smartgate.imagedownload.utils.SmargateResponsePackage;
import com.brinovo.smartgate.network.HttpResponse;

import java.net.URLEncoder;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class ModyfiPassWordHttpTask {
	public ModyfiPassWordHttpResponse request(String password, VUser user) {
		// 构建请求参数
		Hashtable<String, Object> params = new Hashtable<String, Object>(1);
		params.put("methodName", "ModifyPwd");
		// user.getUid() and password must be non-null, because URLEncoder.encode throws on null.
		params.put("userUid", URLEncoder.encode(user.getUid()));
		params.put("password", URLEncoder.encode(password));
		params.put("iver", URLEncoder.encode("1.0"));
		AbstractRequestPackage requestPackage = new HttpRequestPackage();
		SmargateResponsePackage responsePackage = new HttpResponsePackage();
		ModyfiPassWordHttpResponse appsHttpResponse = new ModyfiPassWordHttpResponse();
		requestPackage.setParams(params);
		try {
			SmargateHttpClient.request(requestPackage, responsePackage,
					user.getServiceUrl());
			appsHttpResponse.setTime(requestPackage.getTime());
			responsePackage.getResponseData(appsHttpResponse);
		} catch (AppException e) {
			appsHttpResponse = null;
		}
		return appsHttpResponse;
	}

	private class HttpRequestPackage extends AbstractRequestPackage {

		public String getUrl(String url) {
			// The url argument is the base passed to the client by request, here
			// user.getServiceUrl().
			return url + "/user/mobileservice/userservice.ashx";
		}

		@Override
		public int getRequestType() {
			return 1;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

	}

	private class HttpResponsePackage implements
			SmargateResponsePackage<ModyfiPassWordHttpResponse> {
		private byte[] data;

		@Override
		public void setContext(byte[] data) {
			this.data = data;
		}

		@Override
		public void getResponseData(
				ModyfiPassWordHttpResponse appsHttpResponse) {
			if (data != null && data.length > 0) {
				try {
					String result = new String(data);
					if (TextUtils.isEmpty(result)) {
						return;
					}
					JSONObject jsonmodify = new JSONObject(result);
					String time = appsHttpResponse.getTime();
					boolean isSuccess = jsonmodify.optBoolean("isSuccess");
					// ok is true only when isSuccess is true and the reply's timeStamp equals the
					// local request time; every other combination takes the else branch.
					if (isSuccess
							&& time.equals(jsonmodify.optString("timeStamp"))) {
						JSONObject dataObj = jsonmodify.getJSONObject("data");
						appsHttpResponse.setUser(dataObj.optString("msg"));
						appsHttpResponse.setOk(true);

					} else {
						// The server's msg is stored on failure as well, so the text is available
						// either way; if data is missing, getJSONObject throws and the catch sets
						// ok false without storing a message.
						JSONObject dataObj = jsonmodify.getJSONObject("data");
						appsHttpResponse.setOk(false);
						appsHttpResponse.setUser(dataObj.optString("msg"));
					}
				} catch (Exception e) {
					appsHttpResponse.setOk(false);
				}

			} else {
				appsHttpResponse.setOk(false);
			}

		}

	}

	public class ModyfiPassWordHttpResponse extends HttpResponse {

		private static final long serialVersionUID = -4462924035676817871L;
		/**
		 * Holds the server's msg text and stays null until a reply with a data object has been
		 * parsed.
		 */
		private String result;

		public String getUser() {
			return result;
		}

		public void setUser(String result) {
			this.result = result;
		}
	}

}
