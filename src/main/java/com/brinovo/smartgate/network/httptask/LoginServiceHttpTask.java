/*
 * Asks a remote handler for server details keyed by a train code and turns the JSON reply into a
 * LoginServiceHttpResponse. request fills a parameter table and hands it, with a request package
 * and a response package, to SmargateHttpClient. It then copies the request package's time onto
 * the response before the response package parses the bytes it holds, so the parser can compare
 * that time with the reply's timeStamp. An AppException from the client makes request return null
 * instead of a response object.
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

public class LoginServiceHttpTask {
	/**
	 * Returns null only when the client throws AppException; otherwise the returned object's ok
	 * flag reports whether parsing succeeded. The base URL passed on is empty because this request
	 * package's getUrl ignores its argument and returns a fixed address.
	 */
	public LoginServiceHttpResponse request(String trainCode) {
		Hashtable<String, Object> params = new Hashtable<String, Object>(1);
		params.put("methodName", "getServerURL");
		params.put("trainCode", trainCode);
		params.put("iver", URLEncoder.encode("1.0"));
		AbstractRequestPackage requestPackage = new HttpRequestPackage();
		SmargateResponsePackage responsePackage = new HttpResponsePackage();
		LoginServiceHttpResponse appsHttpResponse = new LoginServiceHttpResponse();
		requestPackage.setParams(params);
		try {
			SmargateHttpClient.request(requestPackage, responsePackage, "");
			// Must run before getResponseData, which reads this time back and rejects any reply
			// whose timeStamp differs from it.
			appsHttpResponse.setTime(requestPackage.getTime());
			responsePackage.getResponseData(appsHttpResponse);
		} catch (AppException e) {
			appsHttpResponse = null;
		}
		return appsHttpResponse;
	}

	private class HttpRequestPackage extends AbstractRequestPackage {

		public String getUrl(String url) {
			return "http://cloudservice.example/mobile/smartcloudcommonhandler.ashx";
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
			SmargateResponsePackage<LoginServiceHttpResponse> {
		private byte[] data;

		@Override
		public void setContext(byte[] data) {
			this.data = data;
		}

		@Override
		public void getResponseData(LoginServiceHttpResponse appsHttpResponse) {
			if (data != null && data.length > 0) {
				try {
					String result = new String(data);
					// An empty decoded string returns without touching ok, so the response keeps
					// whatever default HttpResponse gives it.
					if (TextUtils.isEmpty(result)) {
						return;
					}
					JSONObject jsonObj = new JSONObject(result);
					boolean isSuccess = jsonObj.optBoolean("isSuccess");
					String localRequestTime = appsHttpResponse.getTime();
					String returnTime = jsonObj.optString("timeStamp");
					// A false or missing isSuccess and a mismatched timeStamp both fail the reply;
					// for example, a local time of 100 with a returned timeStamp of 101 sets ok
					// false.
					if (!isSuccess || !localRequestTime.equals(returnTime)) {
						appsHttpResponse.setOk(false);
						return;
					}
					// getJSONObject throws when data or inkey is absent or not an object, so those
					// replies reach the catch below and end with ok false.
					JSONObject json = jsonObj.getJSONObject("data");

					if (json != null) {
						JSONObject jsoninkey = json.getJSONObject("inkey");
						if (jsoninkey != null) {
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

				} catch (Exception e) {
					appsHttpResponse.setOk(false);
				}

			} else {
				appsHttpResponse.setOk(false);
			}

		}

	}

	public class LoginServiceHttpResponse extends HttpResponse {

		private static final long serialVersionUID = -4462924035676817871L;
		/**
		 * Starts as an empty ServerMessage, so getUser returns an object even when parsing failed,
		 * unless setUser was given null.
		 */
		private ServerMessage info = new ServerMessage();

		public ServerMessage getUser() {
			return info;
		}

		public void setUser(ServerMessage info) {
			this.info = info;
		}
	}

}
