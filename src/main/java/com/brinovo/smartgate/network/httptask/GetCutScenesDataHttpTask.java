/*
 * Fetches cutscene data for the home page from the user service. request sends only the method
 * name and version through SmargateHttpClient, stamps the result with the request time and asks
 * the response package to parse the reply. The response package holds the same serviceUrl and
 * passes the whole JSON object, that URL and the request time to
 * EntityFactory.createCutScenesList. The returned bean's isSuccess then decides the outcome. An
 * AppException gives null.
 */
package com.brinovo.smartgate.network.httptask;

import android.text.TextUtils;

import com.brinovo.smartgate.entity.EntityFactory;
import com.brinovo.smartgate.entity.HomePageBean;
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
 * 获取cutscene数据
 * 
 * @description
 */
public class GetCutScenesDataHttpTask {

	/**
	 * cutscene 访问入口
	 * 
	 * @param serviceUrl
	 * @return
	 */
	public GetCutScenesDataHttpResponse request(String serviceUrl) {
		Hashtable<String, Object> hashTable = new Hashtable<String, Object>(1);
		hashTable.put("methodName", "GetCutscenes");
		hashTable.put("iver", URLEncoder.encode("1.0"));
		// 创建一个网络请求数据包
		HttpRequestPackage request = new HttpRequestPackage();
		// 创建一个网络数据处理包，返回处理后的数据
		SmargateResponsePackage response = new HttpResponsePackage(serviceUrl);
		GetCutScenesDataHttpResponse appsHttpResponse = new GetCutScenesDataHttpResponse();
		request.setParams(hashTable);
		try {

			SmargateHttpClient.request(request, response, serviceUrl);
			appsHttpResponse.setTime(request.getTime());
			// 网络包返回一个处理后的通用结果
			response.getResponseData(appsHttpResponse);
		} catch (AppException e) {
			appsHttpResponse = null;
		}
		return appsHttpResponse;
	}

	/**
	 * @description cutscen的返回结果
	 */
	public class GetCutScenesDataHttpResponse extends HttpResponse {

		private static final long serialVersionUID = -4462924155676817871L;

		private HomePageBean home;

		public GetCutScenesDataHttpResponse() {
			super();
			// home starts as an empty bean, so getUser is non-null even when parsing fails.
			home = new HomePageBean();
		}

		public HomePageBean getUser() {
			return home;
		}

		public void setUser(HomePageBean home) {
			this.home = home;
		}

	}

	/**
	 * 发送请求
	 */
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

	/**
	 * 解析性处理内容
	 */
	private class HttpResponsePackage implements
			SmargateResponsePackage<GetCutScenesDataHttpResponse> {

		private String serviceUrl;

		private byte[] data;

		@Override
		public void setContext(byte[] data) {
			this.data = data;

		}

		/**
		 * Keeps the base URL until getResponseData needs it.
		 */
		public HttpResponsePackage(String serviceUrl) {
			this.serviceUrl = serviceUrl;
		}

		@Override
		public void getResponseData(
				GetCutScenesDataHttpResponse appsHttpResponse) {
			if (data != null && data.length > 0) {
				try {
					String result = new String(data);
					if (!TextUtils.isEmpty(result)) {
						JSONObject messageObject = new JSONObject(result);
						String requestTimeStr = appsHttpResponse.getTime();
						// No timestamp comparison happens in this class; the request time is
						// handed to the factory together with the URL and the parsed object.
						HomePageBean homeBean = EntityFactory
								.createCutScenesList(messageObject, serviceUrl,
										requestTimeStr);
						// ok becomes true, and the bean is stored, only when the factory returns a
						// non-null bean reporting success. Otherwise the empty bean from the
						// constructor stays.
						if (homeBean != null && homeBean.isSuccess()) {
							appsHttpResponse.setOk(true);
							appsHttpResponse.setUser(homeBean);
						} else {
							appsHttpResponse.setOk(false);
						}
					}
				} catch (Exception e) {
					// JSON parse errors and exceptions from the factory both end here as ok false.
					appsHttpResponse.setOk(false);
				}
			} else {
				appsHttpResponse.setOk(false);
			}
		}
	}

}
