/*
 * Fetches the service category list for the discovery section. request() fills a
 * GetServiceCateList parameter table, wraps it in a request package and hands it, with a response
 * package, to SmargateHttpClient.request. Afterwards it copies the request package's time onto a
 * new response and has the response package parse the bytes it received through setContext into
 * that response. The message, page count and category list are filled only when the server reports
 * success and echoes back the same timeStamp, so the time must be set before getResponseData runs.
 */
package com.brinovo.smartgate.network.httptask;

import android.text.TextUtils;

import com.brinovo.smartgate.entity.EntityFactory;
import com.brinovo.smartgate.entity.ServiceCateBean;
import com.brinovo.smartgate.imagedownload.utils.AbstractRequestPackage;
import com.brinovo.smartgate.imagedownload.utils.AppException;
import com.brinovo.smartgate.imagedownload.utils.SmargateHttpClient;
import com.brinovo.smartgate.imagedownload.utils.SmargateResponsePackage;
import com.brinovo.smartgate.network.HttpResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 发现下面的分类请求
 */
public class DiscoveryCatalogTask {

	/**
	 * 服务接口请求实现
	 */
	public DiscoveryCatalogResponse request() {
		// Returns null when encoding or the HTTP call throws; otherwise it always returns a
		// response, and callers read its isOk flag and fields to see whether data arrived.
		try {
			Hashtable<String, Object> params = new Hashtable<String, Object>(1);
			params.put("methodName", "GetServiceCateList");
			// Encoding "1.0" leaves it as "1.0", since digits and dots need no escaping.
			params.put("iver", URLEncoder.encode("1.0", "utf-8"));
			AbstractRequestPackage requestPackage = new HttpRequestPackage();
			SmargateResponsePackage<DiscoveryCatalogResponse> responsePackage = new DiscoveryCatalogResponsePackage();
			DiscoveryCatalogResponse response = new DiscoveryCatalogResponse();
			requestPackage.setParams(params);
			SmargateHttpClient.request(requestPackage, responsePackage, "");
			// Must come before getResponseData, which compares this time with the server's
			// timeStamp.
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
			// No body entity; the request carries only the table given to setParams.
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
	 * 响应内容，返回列表 List<ServiceCateBean>
	 */
	public class DiscoveryCatalogResponse extends HttpResponse {

		private static final long serialVersionUID = -4462924155676817871L;

		private String msg;
		private int totalPageNum;
		private List<ServiceCateBean> serviceCateBeans;

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public List<ServiceCateBean> getServiceCateBeans() {
			return serviceCateBeans;
		}

		public void setServiceCateBeans(List<ServiceCateBean> serviceCateBeans) {
			this.serviceCateBeans = serviceCateBeans;
		}

		public int getTotalPageNum() {
			return totalPageNum;
		}

		public void setTotalPageNum(int totalPageNum) {
			this.totalPageNum = totalPageNum;
		}

	}

	private class DiscoveryCatalogResponsePackage implements
			SmargateResponsePackage<DiscoveryCatalogResponse> {

		private byte[] data;

		@Override
		public void setContext(byte[] data) {
			this.data = data;
		}

		@Override
		public void getResponseData(DiscoveryCatalogResponse appsHttpResponse) {
			// A missing or empty body marks the response failed before any JSON parsing.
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
					// The payload is read only when both checks pass; with success but a different
					// timeStamp, isOk stays true while msg stays null, totalPageNum stays 0 and
					// the list stays null.
					if (isSuccess && localRequestTime.equals(timeStamp)) {
						JSONObject jsonData = jsonObject
								.optJSONObject("data");
						appsHttpResponse.setMsg(jsonData.optString("msg"));
						appsHttpResponse.setTotalPageNum(jsonData
								.optInt("totalPageNum"));

						List<ServiceCateBean> serviceCateBeans = EntityFactory
								.createServiceCates(jsonData
										.optJSONArray("inkey"));
						if (serviceCateBeans != null) {
							appsHttpResponse
									.setServiceCateBeans(serviceCateBeans);
						}
					}
				}
			} catch (Exception e) {
				// Any JSON syntax error, or a null from getTime or optJSONObject("data"), ends
				// here and marks the response failed.
				appsHttpResponse.setOk(false);
			}
		}
	}
}
