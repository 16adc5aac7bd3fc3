/*
 * Asks the user service whether registration is allowed for a given train code, and whether the
 * client should use a local server. request sends the method name, the train code, the app version
 * from VersionUtils and the platform. It then sets the request time on the response before the
 * response package parses the reply bytes. A reply counts only when "isSuccess" is true and its
 * "timeStamp" matches that time. Each parser failure branch leaves ok false and the allow flag
 * false; a client AppException makes request return null.
 */
package com.brinovo.smartgate.network.httptask;

import android.content.Context;
import android.text.TextUtils;

import com.brinovo.smartgate.imagedownload.utils.AbstractRequestPackage;
import com.brinovo.smartgate.imagedownload.utils.AppException;
import com.brinovo.smartgate.imagedownload.utils.SmargateHttpClient;
import com.brinovo.smartgate.imagedownload.utils.SmargateResponsePackage;
import com.brinovo.smartgate.network.HttpResponse;
import com.brinovo.smartgate.utils.VersionUtils;

import java.net.URLEncoder;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class IsAllow2RegisterHttpTask {
	public IsAllow2RegisterHttpResponse request(Context context,String trainCode, String serviceUrl) {
		Hashtable<String, Object> params = new Hashtable<String, Object>(1);
		params.put("methodName", "IsAllow2Register");
		// A null trainCode makes URLEncoder.encode throw NullPointerException, which escapes
		// request because only AppException is caught.
		params.put("trainCode", URLEncoder.encode(trainCode));
		params.put("iver", URLEncoder.encode("1.0"));
		params.put("verNo", URLEncoder.encode(VersionUtils.getVolvoVersionName(context, false)));
		params.put("sPlat", URLEncoder.encode("1"));
		HttpRequestPackage reqPackage = new HttpRequestPackage();
		SmargateResponsePackage resPackage = new HttpResponsePackage();
		IsAllow2RegisterHttpResponse appsHttpResponse = new IsAllow2RegisterHttpResponse();
		reqPackage.setParams(params);
		try {
			SmargateHttpClient.request(reqPackage, resPackage, serviceUrl);
			appsHttpResponse.setTime(reqPackage.getTime());
			resPackage.getResponseData(appsHttpResponse);
		} catch (AppException e) {
			appsHttpResponse = null;// 返回null表示没有连接到服务器
		}
		return appsHttpResponse;
	}

	public class IsAllow2RegisterHttpResponse extends HttpResponse {
		private static final long serialVersionUID = -4462924038576817871L;
		/**
		 * Read by getUser and written by setUser; stays false until a successful parse says
		 * otherwise.
		 */
		private boolean isAllowRegister = false;

                public boolean getUser() {
			return isAllowRegister;
		}

		public void setUser(boolean isRight) {
			this.isAllowRegister = isRight;
		}
		
		/**
		 * Set only on the success path; otherwise it keeps the field default of false.
		 */
		private boolean useLocalServer;

		public boolean isUseLocalServer() {
			return useLocalServer;
		}

		public void setUseLocalServer(boolean useLocalServer) {
			this.useLocalServer = useLocalServer;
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
			SmargateResponsePackage<IsAllow2RegisterHttpResponse> {
		private byte[] data;

		@Override
		public void setContext(byte[] reqContext) {
			data = reqContext;

		}

		@Override
		public void getResponseData(IsAllow2RegisterHttpResponse appsHttpResponse) {
			if (data != null && data.length > 0) {
				try {
					String jsonString = new String(data);
					if (!TextUtils.isEmpty(jsonString)) {
						JSONObject jasonObject = new JSONObject(jsonString);
						boolean isSuccess = jasonObject
								.optBoolean("isSuccess");
						// Stamped by request just before this method runs, from the request
						// package's time.
						String requestTime = appsHttpResponse.getTime();
						String tempTimeStamp = jasonObject
								.optString("timeStamp");
						if (isSuccess && requestTime.equals(tempTimeStamp)) {
							// getJSONObject throws when "data" is missing, and the catch then
							// reports ok false and allow false.
							JSONObject json = jasonObject.getJSONObject("data");
							// optBoolean gives false when "isAllow2Register" is absent, so a
							// missing key denies registration.
							boolean result = json.optBoolean("isAllow2Register");//是否允许注册
							//是否使用本地服务器
							boolean useLocalServer = json.optBoolean("useLocalServer",true);
							appsHttpResponse.setOk(true);
							appsHttpResponse.setUseLocalServer(useLocalServer);
							appsHttpResponse.setUser(result);
						} else {
							appsHttpResponse.setOk(false);
							appsHttpResponse.setUser(false);
						}
					}
				} catch (Exception e) {
					appsHttpResponse.setOk(false);
					appsHttpResponse.setUser(false);
				}
			} else {
				appsHttpResponse.setOk(false);
				appsHttpResponse.setUser(false);
			}

		}

	}
}
