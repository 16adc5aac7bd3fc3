/*
 * Logs a user into the cloud account service and reports the outcome as a VUser. request sends
 * method UserLogin with the URL-encoded username, password and version to a fixed endpoint,
 * records the request time on the result, and has the response package parse the JSON body. A true
 * isSuccess with a matching timeStamp builds the user from data.inkey. A rejected login still sets
 * ok true but returns a VUser with success false and the server's error text or a default one, so
 * ok marks a readable reply rather than a granted login. Parse errors give ok false, and
 * AppException gives null.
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

import java.net.URLEncoder;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class CloudLoginHttpTask {

	/**
	 * 云登录
	 * @param cntext
	 * @param uName   用户名
	 * @param passWord   密码
	 * @return
	 */
	public LoginYunHttpResponse request(Context cntext, String uName,
			String passWord) {

		Hashtable<String, Object> hashParams = new Hashtable<String, Object>(1);
		hashParams.put("methodName", "UserLogin");
		// URLEncoder.encode throws NullPointerException on null, and only AppException is caught,
		// so uName and passWord must be non-null.
		hashParams.put("username", URLEncoder.encode(uName));
		hashParams.put("password", URLEncoder.encode(passWord));
		hashParams.put("iver", URLEncoder.encode("1.0"));

		HttpRequestPackage request = new HttpRequestPackage();
		HttpResponsePackage response = new HttpResponsePackage();
		LoginYunHttpResponse appsHttpResponse = new LoginYunHttpResponse();

		request.setParams(hashParams);
		try {
			// The server URL is left empty because getUrl returns the fixed endpoint whatever its
			// argument.
			SmargateHttpClient.request(request, response, "");
			appsHttpResponse.setTime(request.getTime());
			response.getResponseData(appsHttpResponse);
		} catch (AppException e) {
			appsHttpResponse = null;

		}

		return appsHttpResponse;
	}

	public class LoginYunHttpResponse extends HttpResponse {
		private static final long serialVersionUID = -4462924038576817871L;

		/**
		 * Defaults to an empty VUser, which stays in place when the body is missing.
		 */
		private VUser info = new VUser();

		public VUser getUser() {
			return info;
		}

		public void setUser(VUser user) {
			this.info = user;
		}

	}

	private class HttpRequestPackage extends
			AbstractRequestPackage {

		public HttpEntity getPostRequestEntity() {

			return null;
		}

		public String getUrl(String serverUrl) {
			return "https://cloud.example/mobile/MobileUserHandler.ashx";
		}

		public int getRequestType() {

			return 1;

		}
	}

	private class HttpResponsePackage
			implements SmargateResponsePackage<LoginYunHttpResponse> {

		private byte[] data;

		public void setContext(byte[] data) {
			this.data = data;

		}

		public void getResponseData(LoginYunHttpResponse appsHttpResponse) {
			if (data != null && data.length > 0) {
				try {
					String dataString = new String(data);

					if (!TextUtils.isEmpty(dataString)) {
						JSONObject jsonObject = new JSONObject(dataString);	
						boolean isSuccess = jsonObject
								.optBoolean("isSuccess");
						String time = appsHttpResponse.getTime();
						String currentTime = jsonObject
								.optString("timeStamp");
						String errorMsg = jsonObject.optString("errorMsg");
						if (isSuccess && time.equals(currentTime)) {
							// Set before data is read; if data or inkey is absent, getJSONObject
							// throws and the catch below sets ok back to false.
							appsHttpResponse.setOk(true);

							JSONObject part1=jsonObject.getJSONObject("data");
							String msg = part1.optString("msg");
							
							if(part1!=null){
								JSONObject part2=part1.getJSONObject("inkey");
								if(part2!=null){
									VUser userCloud1 = EntityFactory.createCloudYUser(part2);									
									appsHttpResponse.setUser(userCloud1);
									   if(TextUtils.isEmpty(msg)){
										   msg = "登录成功";
									   }
									   // The error field holds the server msg, or a default
									   // success text when msg is blank, even on a successful
									   // login.
									   userCloud1.setError(msg);
								}
							}
							
						} else {
							VUser user =  new VUser();
							if(TextUtils.isEmpty(errorMsg)){
								errorMsg = "云登录失败";
							    }
							user.setSucess(false);
							// ok stays true for a rejected login; the VUser's success flag and
							// error text carry the failure.
							appsHttpResponse.setOk(true);
							user.setError(errorMsg);							
							appsHttpResponse.setUser(user);

						}
					}
				} catch (Exception e) {
				    VUser user =  new VUser();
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
