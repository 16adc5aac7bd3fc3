/*
 * Registers a new account. request URL-encodes the login name, user name, password, app version
 * name and platform flag, sends the register method to the user service, and returns a
 * UserRegisterHttpResponse. Before parsing, the response receives the request time and an image
 * type from DensityUtils. The parser needs both: the first to check the reply's timeStamp and the
 * second to build the VUser through EntityFactory.createYUser1. On a failed reply or a parse error
 * the response still carries a VUser holding an error text, and an AppException from the call
 * returns null.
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

public class UserRegisterHttpTask {

	public UserRegisterHttpResponse request(Context context,
			String loginName, String userName, String passWord,String serviceUrl) {
		Hashtable<String, Object> params = new Hashtable<String, Object>(1);
		params.put("methodName", "register");
		// If loginName, userName or passWord is null, URLEncoder.encode throws before the try, so
		// the exception reaches the caller.
		params.put("loginName",URLEncoder.encode(loginName));
		params.put("userName", URLEncoder.encode(userName));
		params.put("iver", URLEncoder.encode("1.0"));
		params.put("verNo", URLEncoder.encode(VersionUtils.getVolvoVersionName(context, false)));
		params.put("password", URLEncoder.encode(passWord));
		params.put("sPlat",URLEncoder.encode("1"));
		HttpRequestPackage requestPackage = new HttpRequestPackage();
		SmargateResponsePackage responsePackage = new HttpResponsePackage();
		UserRegisterHttpResponse appsHttpResponse = new UserRegisterHttpResponse();

		requestPackage.setParams(params);
		try {
			SmargateHttpClient.request(requestPackage, responsePackage,
					serviceUrl);
			appsHttpResponse.setTime(requestPackage.getTime());
			appsHttpResponse.setImgeType(DensityUtils.getImageType(context));
			responsePackage.getResponseData(appsHttpResponse);

		} catch (AppException e) {
			appsHttpResponse=null;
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
					.append("/user/mobileservice/UserService.ashx").toString();
		}

		public int getRequestType() {
			return 1;
		}

	}

	private class HttpResponsePackage implements
			SmargateResponsePackage<UserRegisterHttpResponse> {

		// 请求返回信息
		private byte[] data;

		public void setContext(byte[] data) {
			this.data = data;
		}

		public void getResponseData(UserRegisterHttpResponse appsHttpResponse) {
			if (data != null && data.length > 0) {
				// 转化为字符串
				try {

					String result = new String(data);
					

					if (!TextUtils.isEmpty(result)) {

						JSONObject jsonObject = new JSONObject(result);

						boolean isSuccess = jsonObject
								.optBoolean("isSuccess");
						String localRequestTime = appsHttpResponse.getTime();
						String returnTime = jsonObject
								.optString("timeStamp");
						// A reply with isSuccess true but a mismatched timeStamp also takes the
						// failure branch; errorMsg may then be empty, because optString returns an
						// empty string for a missing key.
						if (isSuccess && localRequestTime.equals(returnTime)) {
							VUser user = EntityFactory.createYUser1(jsonObject,appsHttpResponse.getImgeType());
							
							appsHttpResponse.setOk(true);
							appsHttpResponse.setUser(user);

							

						} else {
							// The failure VUser gets sucess false and the same errorMsg as the
							// response, so callers can read the reason from either object.
							VUser user = new VUser();
							user.setSucess(false);
							user.setError(jsonObject.optString("errorMsg"));
							appsHttpResponse.setErrorMsg(jsonObject.optString("errorMsg"));
							appsHttpResponse.setOk(false);
							appsHttpResponse.setUser(user);
						}
					}

				} catch (Exception e) {
					// Any parse error ends here, including malformed JSON or an exception inside
					// createYUser1; the error text is a fixed local message, and the response's
					// errorMsg is not set.
					VUser user = new VUser();
					user.setError("解析异常");
					appsHttpResponse.setOk(false);
					appsHttpResponse.setUser(user);
				}
			} else {
				// With no bytes, info stays the VUser created along with the response and carries
				// no error text.
				appsHttpResponse.setOk(false);
			}

		}
	}

	public class UserRegisterHttpResponse extends HttpResponse {

		private static final long serialVersionUID = -4462924038576817871L;
		private String imgeType="";
		/**
		 * info starts as a fresh VUser, so getUser returns an object even when parsing never ran.
		 */
		private VUser info = new VUser();

		public String getImgeType() {
			return imgeType;
		}

		public void setImgeType(String imgeType) {
			this.imgeType = imgeType;
		}

		public VUser getUser() {
			return info;
		}

		public void setUser(VUser info) {
			this.info = info;
		}

	}
}
