/*
 * Runs a pre-login check and returns the server details in the reply as a ServerMessage. request
 * puts validVal both into the parameters and in place of the base address passed to
 * SmargateHttpClient, so getUrl appends the service path to validVal itself. After the call, the
 * response gets the request package's time. The response package then parses the reply and accepts
 * it only when "isSuccess" is true and "timeStamp" matches that time. An AppException from the
 * client makes request return null.
 */
package com.brinovo.smartgate.network.httptask;

import android.text.TextUtils;

import com.brinovo.smartgate.entity.EntityFactory;
import com.brinovo.smartgate.entity.ServerMessage;
import com.brinovo.smartgate.imagedownload.utils.AbstractRequestPackage;
import com.brinovo.smartgate.imagedownload.utils.AppException;
import com.brinovo.smartgate.imagedownload.utils.SmargateHttpClient;
import com.brinovo.smartgate.imagedownload.utils.SmargateResponsePackage;
import com.brinovo.smartgate.network.HttpResponse;

import java.net.URLEncoder;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class LoginServiceByDomainHttpTask {

	public LoginServiceByDomainHttpResponse request(String validVal) {

		Hashtable<String, Object> params = new Hashtable<String, Object>(1);
		params.put("methodName", "validPreLogin");
		// A null validVal throws NullPointerException here, before any network call, because only
		// AppException is caught.
		params.put("validVal", URLEncoder.encode(validVal));
		params.put("iver", URLEncoder.encode("1.0"));

		HttpRequestPackage reqPackage = new HttpRequestPackage();
		SmargateResponsePackage resPackage = new HttpResponsePackage();
		LoginServiceByDomainHttpResponse appsHttpResponse = new LoginServiceByDomainHttpResponse();
		reqPackage.setParams(params);
		try {
			SmargateHttpClient.request(reqPackage, resPackage, validVal);
			appsHttpResponse.setTime(reqPackage.getTime());
			resPackage.getResponseData(appsHttpResponse);
		} catch (AppException e) {
			appsHttpResponse = null;// 返回null表示没有连接到服务器
		}
		return appsHttpResponse;
	}

	public class LoginServiceByDomainHttpResponse extends HttpResponse {
		private static final long serialVersionUID = -4462934035676817871L;
		/**
		 * Starts as an empty ServerMessage and is replaced only on the success path.
		 */
		private ServerMessage info = new ServerMessage();

		public ServerMessage getUser() {
			return info;
		}

		public void setUser(ServerMessage calendarResult) {
			this.info = calendarResult;
		}
	}

	private class HttpRequestPackage extends AbstractRequestPackage {
		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl(String serviceUrl) {
			return serviceUrl + "/user/mobileservice/UserService.ashx";
		}

		@Override
		public int getRequestType() {
			return 1;
		}
	}

	private class HttpResponsePackage implements
			SmargateResponsePackage<LoginServiceByDomainHttpResponse> {
		private byte[] data;

		@Override
		public void setContext(byte[] reqContext) {
			data = reqContext;

		}

		@Override
		public void getResponseData(
				LoginServiceByDomainHttpResponse appsHttpResponse) {
			// Null or zero-length bytes skip parsing and report ok false.
			if (data != null && data.length > 0) {

				try {
					String jsonString = new String(data);
					if (!TextUtils.isEmpty(jsonString)) {
						JSONObject jsonObj = new JSONObject(jsonString);
						boolean isSuccess = jsonObj
								.optBoolean("isSuccess");
						// Stamped by request before this method runs; a mismatched or missing
						// "timeStamp" sends the reply to the failure branch.
						String requestTime = appsHttpResponse.getTime();
						String tempTimeStamp = jsonObj
								.optString("timeStamp");
						if (isSuccess
								&& requestTime.equals(tempTimeStamp)) {
							// getJSONObject throws JSONException when "data" or "inkey" is missing
							// or not an object, so such replies reach the catch and end with ok
							// false.
							JSONObject json = jsonObj.getJSONObject("data");
							if (json != null) {
								JSONObject jsoninkey = json
										.getJSONObject("inkey");
								if (jsoninkey != null) {
									// ok is set before the factory call, so if createServerMessage
									// throws, the catch resets it to false.
									appsHttpResponse.setOk(true);
									ServerMessage serverMessage = EntityFactory
											.createServerMessage(jsoninkey);
									appsHttpResponse.setUser(serverMessage);
								} else {
									appsHttpResponse.setOk(false);
								}
							} else {
								appsHttpResponse.setOk(false);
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
}
