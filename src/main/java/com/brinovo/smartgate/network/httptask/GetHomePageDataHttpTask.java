/*
 * Fetches a user's home page data from the user service and turns the reply into a HomePageBean.
 * request sends the user id through SmargateHttpClient, stamps the response with the request's
 * time and parses the reply. The parser passes the whole reply, the service URL and that time to
 * EntityFactory. ok is true only when the server reports success, echoes the same timeStamp, and
 * the built bean is non-null and reports success itself; an AppException returns null.
 */
package com.brinovo.smartgate.network.httptask;

import android.text.TextUtils;

import com.brinovo.smartgate.entity.EntityFactory;
import com.brinovo.smartgate.entity.HomePageBean;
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
 * 获取首页数据：背景图和应用图标
 */
public class GetHomePageDataHttpTask {

	public GetHomePageDataHttpResponse request(String serviceUrl, VUser user) {
		Hashtable<String, Object> params = new Hashtable<String, Object>(1);
		params.put("methodName", "GetHomePageData");
		params.put("userUid", URLEncoder.encode(user.getUid()));
		params.put("iver", URLEncoder.encode("1.0"));
		HttpRequestPackage requestPackage = new HttpRequestPackage();
		// Given the service URL because the parser passes it on to the factory with the reply.
		SmargateResponsePackage responsePackage = new HttpResponsePackage(serviceUrl);
		GetHomePageDataHttpResponse appsHttpResponse = new GetHomePageDataHttpResponse();
		requestPackage.setParams(params);
		try {
			SmargateHttpClient.request(requestPackage, responsePackage,
					serviceUrl);
			appsHttpResponse.setTime(requestPackage.getTime());
			responsePackage.getResponseData(appsHttpResponse);
		} catch (AppException e) {
			appsHttpResponse = null;
		}
		return appsHttpResponse;
	}

	/**
	 * A static nested class, so it can be created without an enclosing task instance.
	 */
	public static class GetHomePageDataHttpResponse extends HttpResponse {

		private static final long serialVersionUID = -4462924155676817872L;

		/**
		 * Stays null until a successful parse stores the bean.
		 */
		private HomePageBean home;

		public HomePageBean getUser() {
			return home;
		}

		public void setUser(HomePageBean home) {
			this.home = home;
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
			SmargateResponsePackage<GetHomePageDataHttpResponse> {

		/**
		 * Base URL kept only to pass to the factory.
		 */
		private String serviceUrl;

		private byte[] data;

		public HttpResponsePackage(String serviceUrl) {
			this.serviceUrl = serviceUrl;
		}

		@Override
		public void setContext(byte[] data) {
			this.data = data;
		}

		@Override
		public void getResponseData(GetHomePageDataHttpResponse appsHttpResponse) {
			if (data != null && data.length > 0) {
				try {
					String result = new String(data);
					if (!TextUtils.isEmpty(result)) {
						JSONObject messageObject = new JSONObject(result);
						String requestTime = appsHttpResponse.getTime();
						boolean isSuccess = messageObject.optBoolean("isSuccess");
						String returnTime = messageObject.optString("timeStamp");
						if (isSuccess && requestTime.equals(returnTime)) {
							// The factory receives the whole reply object, not just its data
							// field.
							HomePageBean homeBean = EntityFactory
									.createHomePageBeanList(messageObject,
											serviceUrl, requestTime);
							// Both checks are needed, because a bean can be returned yet report
							// failure.
							if (homeBean != null && homeBean.isSuccess()) {
								appsHttpResponse.setOk(true);
								appsHttpResponse.setUser(homeBean);
							} else {
								appsHttpResponse.setOk(false);
							}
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

}
