/*
 * Registers a new cloud account and reports the outcome as a VUser. request sends method
 * SimpleUserRegister with the URL-encoded login name, password, nickname, email and version to the
 * same fixed endpoint that login uses, records the request time, then parses the JSON reply. A
 * true isSuccess with a matching timeStamp builds the user from data.inkey and stores the server
 * msg, or a default text, in its error field. A rejected registration sets ok false with a VUser
 * holding the error text and success false. Unlike in the login task, ok therefore means the
 * account was created. Parse errors give ok false with a parse-error VUser, and AppException gives
 * null.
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

/**
 * 注册
 */
public class CloudRegisterHttpTask {

	 /**
     * 
     * @param context 上下文
     * @param loginName  登录名(手机号码)
     * @param passWord  密码 
     * @param nickname  昵称
     * @param email  邮箱
     * @return
     */
	public CloudRegisterHttpResponse request(Context context,String loginName,
			final String passWord, final String nickname, String email) {

		Hashtable<String, Object> hashParams = new Hashtable<String, Object>(1);
		hashParams.put("methodName", "SimpleUserRegister");
		hashParams.put("loginName", URLEncoder.encode(loginName));
		hashParams.put("password", URLEncoder.encode(passWord));
		hashParams.put("nickname", URLEncoder.encode(nickname));
		hashParams.put("iver", URLEncoder.encode("1.0"));
		// Each of the five values goes through URLEncoder.encode, which throws
		// NullPointerException on null; only AppException is caught, so none of them may be null.
		hashParams.put("email", URLEncoder.encode(email));

		HttpRequestPackage request = new HttpRequestPackage();
		HttpResponsePackage response = new HttpResponsePackage();
		CloudRegisterHttpResponse appsHttpResponse = new CloudRegisterHttpResponse();

		request.setParams(hashParams);
		try {
			// The server URL is empty because getUrl ignores it and returns the fixed endpoint.
			SmargateHttpClient.request(request, response, "");
			appsHttpResponse.setTime(request.getTime());
			response.getResponseData(appsHttpResponse);
		} catch (AppException e) {
			appsHttpResponse = null;

		}

		return appsHttpResponse;
	}

	public class CloudRegisterHttpResponse extends HttpResponse {
		private static final long serialVersionUID = -4462924038576817871L;

		/**
		 * Default empty VUser, kept when the body is empty or missing.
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
			implements SmargateResponsePackage<CloudRegisterHttpResponse> {

		private byte[] data;

		public void setContext(byte[] data) {
			this.data = data;

		}

		public void getResponseData(
				CloudRegisterHttpResponse appsHttpResponse) {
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
							// Set early; a missing data or inkey makes getJSONObject throw, and
							// the catch below resets ok to false with a parse-error user.
							appsHttpResponse.setOk(true);							
								 JSONObject jsonData = jsonObject.getJSONObject("data");
								 if(jsonData!=null){
								    String msg = jsonData.optString("msg");
								    if(TextUtils.isEmpty(msg)){
								    	msg = "注册成功";
								    }
								    JSONObject jsonCloudUser = jsonData.getJSONObject("inkey");
								    VUser cloudUser = EntityFactory.createCloudYUser(jsonCloudUser);
								    // The error field holds the server msg, or the default success
								    // text, even when registration succeeded.
								    cloudUser.setError(msg);
								    appsHttpResponse.setOk(true);
								    appsHttpResponse.setUser(cloudUser);								    
									} else{
									appsHttpResponse.setOk(false);
									}								
						} else {
							VUser user =  new VUser();
							if(TextUtils.isEmpty(errorMsg)){
								errorMsg="注册失败";
							}
							user.setError(errorMsg);
							user.setSucess(false);
							// A rejection sets ok false here, whereas the login task keeps ok true
							// in the same case.
							appsHttpResponse.setOk(false);							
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
				// An empty body sets ok false and leaves the default VUser in place.
				appsHttpResponse.setOk(false);

			}
		}
	}

}
