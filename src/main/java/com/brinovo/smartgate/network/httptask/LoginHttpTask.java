/*
 * Logs a user in against the user service and builds a VUser from the JSON reply. request sends
 * the login name, password, app version and platform. Once the client call returns, it stamps the
 * response with the request package's time and with the device image type from DensityUtils before
 * parsing, because the parser reads both. A reply is accepted only when "isSuccess" is true and
 * "timeStamp" equals that time. Otherwise a placeholder VUser carrying the server's "errorMsg" is
 * stored with ok false, and a client AppException makes request return null.
 */
package com.brinovo.smartgate.network.httptask;

import android.content.Context;
import android.text.TextUtils;

import com.brinovo.smartgate.entity.EntityFactory;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.imagedownload.utils.AbstractRequestPackage;
import com.brinovo.smartgate.imagedownload.utils.AppException;
import com.brinovo.smartgate.imagedownload.utils.SmargateHttpClient;
import com.brinovo.smartgate.imagedownload.utils.SmargateResponsePackage;
import com.brinovo.smartgate.network.HttpResponse;
import com.brinovo.smartgate.utils.DensityUtils;
import com.brinovo.smartgate.utils.VersionUtils;

import java.net.URLEncoder;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class LoginHttpTask {
	public LoginHttpResponse request(Context context,String passWord, String loginName, String serviceUrl) {
		Hashtable<String, Object> params = new Hashtable<String, Object>(1);
		params.put("methodName", "login");
		// All four arguments go in URL-encoded; a null one throws NullPointerException out of
		// request, because only AppException is caught.
		params.put("loginName", URLEncoder.encode(loginName));
		params.put("verNo", URLEncoder.encode(VersionUtils.getVolvoVersionName(context, false)));
		params.put("password", URLEncoder.encode(passWord));
		params.put("sPlat", URLEncoder.encode("1"));
		params.put("iver", URLEncoder.encode("1.0"));
		HttpRequestPackage reqPackage = new HttpRequestPackage();
		SmargateResponsePackage resPackage = new HttpResponsePackage();
		LoginHttpResponse appsHttpResponse = new LoginHttpResponse();
		reqPackage.setParams(params);
		try {
			SmargateHttpClient.request(reqPackage, resPackage, serviceUrl);
			appsHttpResponse.setTime(reqPackage.getTime());
			// Must precede getResponseData, because the image type is passed to
			// EntityFactory.createYUser1 while the user is built.
			appsHttpResponse.setImgeType(DensityUtils.getImageType(context));
			resPackage.getResponseData(appsHttpResponse);
		} catch (AppException e) {
			appsHttpResponse = null;// 返回null表示没有连接到服务器
		}
		return appsHttpResponse;
	}

	public class LoginHttpResponse extends HttpResponse {
		private static final long serialVersionUID = -4462924038576817871L;
		/**
		 * Kept as the default user when the reply bytes are empty, because that branch only sets
		 * ok false.
		 */
		private VUser info = new VUser();

		private String imgeType = "";
		
		public String getImgeType()
		{
			return imgeType;
		}
		
		public void setImgeType(String imgType)
		{
			imgeType = imgType;
		}

                public VUser getUser() {
			return info;
		}

		public void setUser(VUser calendarResult) {
			this.info = calendarResult;
		}

		/**
		 * Set only on the success path, from data.needChangPwd, and false otherwise.
		 */
		private boolean needChangPwd;

		public boolean isNeedChangPwd() {
			return needChangPwd;
		}

		public void setNeedChangPwd(boolean needChangPwd) {
			this.needChangPwd = needChangPwd;
		}
	}

	private class HttpRequestPackage extends AbstractRequestPackage {
		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl(String serviceUrl) {
			return serviceUrl + "/user/mobileservice/userservice.ashx";
		}

		@Override
		public int getRequestType() {
			return 1;
		}
	}

	private class HttpResponsePackage implements
			SmargateResponsePackage<LoginHttpResponse> {
		private byte[] data;

		@Override
		public void setContext(byte[] reqContext) {
			data = reqContext;

		}

		@Override
		public void getResponseData(LoginHttpResponse appsHttpResponse) {
			if (data != null && data.length > 0) {
				try {
					String jsonString = new String(data);
					if (!TextUtils.isEmpty(jsonString)) {
						JSONObject jasonObject = new JSONObject(jsonString);
						boolean isSuccess = jasonObject
								.optBoolean("isSuccess");
						String requestTime = appsHttpResponse.getTime();
						String tempTimeStamp = jasonObject
								.optString("timeStamp");
						if (isSuccess && requestTime.equals(tempTimeStamp)) {
							// optJSONObject returns null when "data" is absent, and the chained
							// optBoolean then throws NullPointerException. That lands in the
							// catch, which stores the fixed parse-error user.
							boolean needChangPwd = jasonObject.optJSONObject("data").optBoolean("needChangPwd");
							appsHttpResponse.setNeedChangPwd(needChangPwd);
							VUser user = EntityFactory.createYUser1(
									jasonObject,appsHttpResponse.getImgeType());
							// The server's "errorMsg" is copied even on success; optString yields
							// "" when it is missing.
							user.setError(jasonObject.optString("errorMsg"));
							appsHttpResponse.setOk(true);
							appsHttpResponse.setUser(user);
						} else {
							// A fresh VUser is marked unsuccessful and carries the server's error
							// text, so callers can show it while ok stays false.
							VUser user = new VUser();
							user.setSucess(false);
							user.setError(jasonObject.optString("errorMsg"));
							appsHttpResponse.setOk(false);
							appsHttpResponse.setUser(user);
						}
					}
				} catch (Exception e) {
					// Any exception while parsing, JSON or otherwise, replaces the user with one
					// holding a fixed error message.
					VUser user = new VUser();
					user.setError("解析异常");
					appsHttpResponse.setOk(false);
					appsHttpResponse.setUser(user);
				}
			} else {
				appsHttpResponse.setOk(false);
			}

		}

	}
}
