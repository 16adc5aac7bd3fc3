/*
 * Sends a user's profile fields, with a replacement nickname, to a fixed cloud user endpoint and
 * turns the JSON reply into an UpdataUserHttpResponse holding an ok flag and one message. request
 * URL-encodes each field into a parameter table and runs SmargateHttpClient with the request and
 * response packages. It then stamps the response with the request time and lets the response
 * package parse. Parsing succeeds only when isSuccess is true and the reply's timeStamp equals
 * that stamped time; every other path sets ok false with a fixed message.
 */
package com.brinovo.smartgate.network.httptask;

import android.content.Context;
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

public class UpdataCloudUserInfoHttpTask {
	/**
	 * Every field of user and nickName must be non-null, since URLEncoder.encode runs before the
	 * try block; an AppException from the client yields null instead of a response.
	 */
	public UpdataUserHttpResponse request(Context context, VUser user,String nickName) {
  		Hashtable<String, Object> params = new Hashtable<String, Object>(1);
		params.put("methodName", "UserUpdate");
		params.put("username", URLEncoder.encode(user.getUserName())); //用户名
		params.put("password", URLEncoder.encode(user.getUser_pwd())); //密码
		params.put("nick", URLEncoder.encode(nickName)); //昵称 
		params.put("email", URLEncoder.encode(user.getEmail())); //邮箱
		params.put("sex", URLEncoder.encode(user.getSex())); //性别
		params.put("birthday", URLEncoder.encode(user.getBirthday())); //生日
		params.put("province", URLEncoder.encode(user.getProvince())); //省份
		params.put("city", URLEncoder.encode(user.getCity())); //城市
		params.put("mobile", URLEncoder.encode(user.getMobilephone()));  //手机号
		params.put("iver",URLEncoder.encode("1.0"));
		AbstractRequestPackage requestPackage = new HttpRequestPackage();
		SmargateResponsePackage<UpdataUserHttpResponse> responsePackage = new HttpResponsePackage();
		UpdataUserHttpResponse appsHttpResponse = new UpdataUserHttpResponse();
		requestPackage.setParams(params);
		try {
			// An empty base url is passed because this request package's getUrl ignores its
			// argument.
			SmargateHttpClient.request(requestPackage, responsePackage, "");
			appsHttpResponse.setTime(requestPackage.getTime());
			responsePackage.getResponseData(appsHttpResponse);
		} catch (AppException e) {
			
			appsHttpResponse = null;
		}
		return appsHttpResponse;
	}

	private class HttpResponsePackage implements SmargateResponsePackage<UpdataUserHttpResponse> {
		private byte[] data;

		public void setContext(byte[] dataContext) {
			this.data = dataContext;
		}

		/**
		 * There are four outcomes: success with the server's msg or a default success text, a
		 * failed or stale reply, a parse exception, and an empty body. The last three each set ok
		 * false with their own fixed text.
		 */
		public void getResponseData(UpdataUserHttpResponse appsHttpResponse) {
			if (data != null && data.length > 0) {
				try {
					String datas = new String(data);
					System.out.println(datas+"修改云");
					if (!TextUtils.isEmpty(datas)) {
						JSONObject jsonLogin =new JSONObject(datas);
					    boolean isSuccess =jsonLogin.optBoolean("isSuccess");
						String time = appsHttpResponse.getTime();
						String timeStamp = jsonLogin.optString("timeStamp");
						String introp = jsonLogin.optString("errorMsg");
						if(isSuccess&&time.equals(timeStamp)){
							appsHttpResponse.setOk(true);
							// getJSONObject throws when data is absent, so the catch then turns
							// the ok just set to true back to false.
							JSONObject dataObj = jsonLogin.getJSONObject("data");
                            introp = dataObj.optString("msg");
                            if(TextUtils.isEmpty(introp)){
                            	introp = "更新用户信息成功";
                            }
							appsHttpResponse.setUser(introp);
						}else{
							appsHttpResponse.setOk(false);
							introp ="更新用户信息失败";
							appsHttpResponse.setUser(introp);
						}
					}
				} catch (Exception e) {
					appsHttpResponse.setOk(false);
					String introp = "解析异常";
					appsHttpResponse.setUser(introp);
				}
			} else {
				appsHttpResponse.setOk(false);
				String introp = "网络没响应";
				appsHttpResponse.setUser(introp);
			}
		}
	}

	private class HttpRequestPackage extends AbstractRequestPackage {

		public HttpEntity getPostRequestEntity() {

			return null;
		}

		public String getUrl(String url) {
			return "http://cloudservice.campus.example/mobile/MobileUserHandler.ashx";
		}

		public int getRequestType() {
			return 1;
		}
	}

	public class UpdataUserHttpResponse extends HttpResponse{
		private static final long serialVersionUID = -4462924038576817871L;

		/**
		 * Holds the outcome message, which getUser and setUser read and write as plain text; it
		 * starts empty until a parse path sets it.
		 */
		private String msg = "";

		public String getUser() {
			return msg;
		}

		public void setUser(String msg) {
			this.msg = msg;
		}
	}
}
