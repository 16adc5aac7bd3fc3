/*
 * Fetches the details of one service, identified by its number. request() builds a
 * GetServiceDetail parameter table and passes it, with a response package, to
 * SmargateHttpClient.request. It then stamps the request package's time on a new response and lets
 * the response package parse the received bytes into it. Only the first object of the data's inkey
 * array becomes the ServiceDetailBean, and only when the server reports success and echoes the
 * same timeStamp.
 */
package com.brinovo.smartgate.network.httptask;

import android.text.TextUtils;

import com.brinovo.smartgate.entity.EntityFactory;
import com.brinovo.smartgate.entity.ServiceDetailBean;
import com.brinovo.smartgate.imagedownload.utils.AbstractRequestPackage;
import com.brinovo.smartgate.imagedownload.utils.AppException;
import com.brinovo.smartgate.imagedownload.utils.SmargateHttpClient;
import com.brinovo.smartgate.imagedownload.utils.SmargateResponsePackage;
import com.brinovo.smartgate.network.HttpResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 服务详情
 */
public class DiscoveryServiceDetailTask {

	/**
	 * 服务接口请求实现
	 */
	public DiscoveryServiceDetailResponse request(String serviceno) {
		// Returns null if encoding or the HTTP call throws; any other outcome yields a response
		// whose isOk flag the caller must check.
		try {
			Hashtable<String, Object> params = new Hashtable<String, Object>(1);
			params.put("methodName", "GetServiceDetail");
			// A null or empty serviceno is left out, which also keeps a null value away from
			// Hashtable.put, which rejects it; a value such as "A12 B" goes out as "A12+B".
			if (!TextUtils.isEmpty(serviceno)) {
				params.put("serviceno", URLEncoder.encode(serviceno, "utf-8"));
			}
			params.put("iver", URLEncoder.encode("1.0", "utf-8"));
			AbstractRequestPackage requestPackage = new HttpRequestPackage();
			SmargateResponsePackage<DiscoveryServiceDetailResponse> responsePackage = new DiscoveryServiceDetailResponsePackage();
			DiscoveryServiceDetailResponse response = new DiscoveryServiceDetailResponse();
			requestPackage.setParams(params);
			SmargateHttpClient.request(requestPackage, responsePackage, "");
			// Set before parsing, because getResponseData compares it with the server's timeStamp.
			response.setTime(requestPackage.getTime());
			responsePackage.getResponseData(response);
			return response;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (AppException e) {
			e.printStackTrace();
		}
		return null;
	}

	private class HttpRequestPackage extends AbstractRequestPackage {

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl(String host) {
			StringBuilder sb = new StringBuilder(String.valueOf(host));
			sb.append("http://cloudservice.example/mobile/MobileUserHandler.ashx");
			return sb.toString();
		}

		@Override
		public int getRequestType() {
			return 1;
		}

	}

	/**
	 * 响应内容，返回服务详情 ServiceDetailBean
	 */
	public class DiscoveryServiceDetailResponse extends HttpResponse {

		private static final long serialVersionUID = -4462924155676817871L;

		private String msg;
		private ServiceDetailBean serviceDetailBean;

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public ServiceDetailBean getServiceDetailBean() {
			return serviceDetailBean;
		}

		public void setServiceDetailBean(ServiceDetailBean serviceDetailBean) {
			this.serviceDetailBean = serviceDetailBean;
		}

	}

	private class DiscoveryServiceDetailResponsePackage implements
			SmargateResponsePackage<DiscoveryServiceDetailResponse> {

		private byte[] data;

		@Override
		public void setContext(byte[] data) {
			this.data = data;
		}

		@Override
		public void getResponseData(
				DiscoveryServiceDetailResponse appsHttpResponse) {
			// An absent or empty body counts as failure without parsing.
			if (data == null || data.length <= 0) {
				appsHttpResponse.setOk(false);
				return;
			}
			try {
				String result = new String(data);
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					String localRequestTime = appsHttpResponse.getTime();
					appsHttpResponse.setErrorMsg(jsonObject
							.optString("errorMsg"));
					boolean isSuccess = jsonObject
							.optBoolean("isSuccess");
					appsHttpResponse.setOk(isSuccess);
					String timeStamp = jsonObject
							.optString("timeStamp");
					// With success but a different timeStamp, isOk stays true yet
					// serviceDetailBean stays null.
					if (isSuccess && localRequestTime.equals(timeStamp)) {
						JSONObject jsonData = jsonObject
								.optJSONObject("data");
						appsHttpResponse.setMsg(jsonData.optString("msg"));
						// Reads only index 0 of inkey; a missing inkey array throws a
						// NullPointerException, which the catch below turns into a failed
						// response.
						ServiceDetailBean sdb = EntityFactory
								.createServiceDetail(jsonData.optJSONArray(
										"inkey").optJSONObject(0));
						if (sdb != null) {
							appsHttpResponse.setServiceDetailBean(sdb);
						}
					}
				}
			} catch (Exception e) {
				// Covers JSON syntax errors and nulls from getTime, data or inkey.
				appsHttpResponse.setOk(false);
			}
		}
	}
}
