/*
 * Sends a request that binds a cloud account to a service account and turns the JSON reply into a
 * CloudRelation2UserHttpResponse with an ok flag and a message. request fills a parameter table
 * and hands it to an HttpRequestPackage, which fixes the endpoint. SmargateHttpClient delivers the
 * raw body to HttpResponsePackage, which parses it. The request time must be copied onto the
 * response before getResponseData runs, because the parser accepts a reply only when its timeStamp
 * equals that time. An AppException from the transport turns into a null return.
 */
package com.brinovo.smartgate.network.httptask;

import android.content.Context;
import android.text.TextUtils;

import com.brinovo.smartgate.imagedownload.utils.AbstractRequestPackage;
import com.brinovo.smartgate.imagedownload.utils.AppException;
import com.brinovo.smartgate.imagedownload.utils.SmargateHttpClient;
import com.brinovo.smartgate.imagedownload.utils.SmargateResponsePackage;
import com.brinovo.smartgate.network.HttpResponse;
import com.brinovo.smartgate.utils.STextUtils;

import java.net.URLEncoder;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 云智服务 绑定用户
 */
public class CloudRelation2UserHttpTask {

	/**
	 * Every argument must be non-null, because URLEncoder.encode and Hashtable.put both throw
	 * NullPointerException on null and only AppException is caught below. The one-argument encode
	 * uses the platform default charset.
	 */
	public CloudRelation2UserHttpResponse request(Context context, String cloudusername,String serviceno, String serviceusername, String servicepassword){
		Hashtable<String, Object> params = new Hashtable<String, Object>(1);
		
		params.put("methodName", "AddUserRelation");//固定值
		params.put("username", URLEncoder.encode(cloudusername));
		params.put("serviceno", URLEncoder.encode(serviceno));//服务号码
		params.put("iver", URLEncoder.encode("1.0"));
		params.put("serviceusername", URLEncoder.encode(serviceusername));
		// The password is passed through STextUtils.AirDecode first, and the decoded result is
		// URL-encoded like the other fields.
		params.put("servicepassword", URLEncoder.encode(STextUtils.AirDecode(servicepassword)));
				
		
		HttpRequestPackage req = new HttpRequestPackage();
		SmargateResponsePackage rsp = new HttpResponsePackage();
		CloudRelation2UserHttpResponse appsHttpResponse = new CloudRelation2UserHttpResponse();
		req.setParams(params);
		try {
			// The empty URL argument has no effect, since HttpRequestPackage.getUrl ignores it.
			SmargateHttpClient.request(req, rsp, "");
			// Sets the time before parsing, because getResponseData compares it with the reply's
			// timeStamp.
			appsHttpResponse.setTime(req.getTime()); 
			rsp.getResponseData(appsHttpResponse);
		} catch (AppException e) {
			appsHttpResponse = null;
		}
		return appsHttpResponse;
	}
	
	private class HttpResponsePackage implements SmargateResponsePackage<CloudRelation2UserHttpResponse> {
		private byte[] data;

		@Override
		public void setContext(byte[] data) {
			this.data = data;
		}

		@Override
		public void getResponseData(CloudRelation2UserHttpResponse appsHttpResponse) {
			// A missing or empty body sets ok false and leaves the message at its initial empty
			// string.
			if(null!=data && data.length > 0){
				try {
					
					String result = new String(data);
					if(!TextUtils.isEmpty(result)){
						
						JSONObject jsonRelation = new JSONObject(result);
						boolean isSuccess = jsonRelation.optBoolean("isSuccess");
						if(isSuccess){
							String returnTime = jsonRelation.optString("timeStamp");
							String localTime = appsHttpResponse.getTime();
							// A differing timeStamp counts as a failed binding even when isSuccess
							// is true.
							if(localTime.equals(returnTime)){
								
								// getJSONObject throws when "data" is absent or not an object, so
								// that case ends in the catch with the parse-error message.
								JSONObject jsonData = jsonRelation.getJSONObject("data");
								if(null!=jsonData){
									String msg = jsonData.optString("msg");
									// A non-empty msg means success and becomes the message. An
									// empty one is replaced by a fixed failure text, with ok
									// false.
									if(!TextUtils.isEmpty(msg)){
										appsHttpResponse.setOk(true);
									}else{
										msg = "关联服务信息失败";
										appsHttpResponse.setOk(false);
									}
									appsHttpResponse.setUser(msg);
								}
							}else{
								appsHttpResponse.setOk(false);
								appsHttpResponse.setUser("关联失败");
							}
						}else{
							appsHttpResponse.setOk(false);
							appsHttpResponse.setUser("关联失败");
						}
					}

				} catch (Exception e) {
					appsHttpResponse.setOk(false);
					appsHttpResponse.setUser("解析异常");
				}
			}else{
				appsHttpResponse.setOk(false);
			}
		}
	}

	private class HttpRequestPackage extends AbstractRequestPackage {
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl(String url) {
			// Returns the same fixed endpoint whatever url is passed in.
			return "https://cloud.example/mobile/MobileUserHandler.ashx";
		}

		@Override
		public int getRequestType() {
			return 1;
		}
	}
	
	/**
	 * Holds the parser's outcome. The info field, read through getUser, carries the server's msg
	 * or a failure text, and it starts as "" rather than null.
	 */
	public class CloudRelation2UserHttpResponse extends HttpResponse {
		private static final long serialVersionUID = -4462924038576817871L;
		private String info = "";

		public String getUser() {
			return info;
		}

		public void setUser(String info) {
			this.info = info;
		}
   }

}
