/*
 * Fetches one announcement's detail from the message service and turns the JSON reply into a
 * NewsDetailMessage. request builds the parameter table and passes the request and response
 * packages to SmargateHttpClient. It then copies the request package's time into the response and
 * has the response package parse the bytes stored through setContext. A reply is accepted only if
 * isSuccess is true, its timeStamp equals that copied time and data.inkey is a non-empty array.
 * Any other outcome, including a JSON error, leaves ok false, while an AppException makes request
 * return null.
 */
package com.brinovo.smartgate.network.httptask;

import android.text.TextUtils;

import com.brinovo.smartgate.entity.EntityFactory;
import com.brinovo.smartgate.entity.NewsDetailMessage;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.imagedownload.utils.AbstractRequestPackage;
import com.brinovo.smartgate.imagedownload.utils.AppException;
import com.brinovo.smartgate.imagedownload.utils.SmargateHttpClient;
import com.brinovo.smartgate.imagedownload.utils.SmargateResponsePackage;
import com.brinovo.smartgate.network.HttpResponse;

import java.net.URLEncoder;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetNewsDetailHttpTask {// 公告详情请求

	/**
	 * user, its uid and newsUid must be non-null: URLEncoder.encode and Hashtable both throw on
	 * null, and only AppException is caught here.
	 */
	public GetNewsDetailHttpResponse request(String newsUid, VUser user) {
		Hashtable<String, Object> params = new Hashtable<String, Object>(1);
		params.put("methodName", "GetNewsDetail");
		params.put("userUid", URLEncoder.encode(user.getUid()));
		params.put("newsUid", URLEncoder.encode(newsUid));
		params.put("iver", URLEncoder.encode("1.0"));
		HttpRequestPackage requestPackage = new HttpRequestPackage();
		SmargateResponsePackage responsePackage = new HttpResponsePackage();
		GetNewsDetailHttpResponse appsHttpResponse = new GetNewsDetailHttpResponse();
		requestPackage.setParams(params);
		try {
			SmargateHttpClient.request(requestPackage, responsePackage,
					user.getServiceUrl());
			// Must happen before getResponseData, which rejects any reply whose timeStamp differs
			// from this value.
			appsHttpResponse.setTime(requestPackage.getTime());
			responsePackage.getResponseData(appsHttpResponse);
		} catch (AppException e) {
			// null means the request itself failed; a reply that arrived but was rejected comes
			// back non-null with ok false.
			appsHttpResponse = null;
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
			// String.valueOf keeps a null base from throwing: it becomes the text "null", giving
			// "null/user/mobileservice/messageservice.ashx".
			return new StringBuilder(String.valueOf(url))
					.append("/user/mobileservice/messageservice.ashx")
					.toString();
		}

		public int getRequestType() {
			return 1;
		}

	}

	private class HttpResponsePackage implements
			SmargateResponsePackage<GetNewsDetailHttpResponse> {

		// 请求返回信息
		private byte[] data;

		public void setContext(byte[] data) {
			this.data = data;
		}

		public void getResponseData(GetNewsDetailHttpResponse appsHttpResponse) {
			if (data != null && data.length > 0) {
				try {
					String result = new String(data);
					if (!TextUtils.isEmpty(result)) {
						JSONObject jsonObject = new JSONObject(result);
						String localRequestTime = appsHttpResponse.getTime();
						boolean isSuccess = jsonObject.optBoolean("isSuccess");
						String time = jsonObject.optString("timeStamp");
						if (isSuccess && localRequestTime.equals(time)) {
							// getJSONObject throws when data is missing, which the catch turns
							// into ok false; inkey uses optJSONArray, so a missing or non-array
							// inkey just fails the length check.
							JSONObject dataObject = jsonObject
									.getJSONObject("data");
							JSONArray jsonINkey = dataObject.optJSONArray("inkey");
							if (jsonINkey != null && jsonINkey.length() > 0) {
								appsHttpResponse.setUser(EntityFactory
										.createNewsDetailByWebView(jsonINkey));
								appsHttpResponse.setOk(true);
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

	public class GetNewsDetailHttpResponse extends HttpResponse {

		private static final long serialVersionUID = -4462924038576817872L;
		private NewsDetailMessage newsDetail;

		public NewsDetailMessage getUser() {
			return newsDetail;
		}

		public void setUser(NewsDetailMessage newsDetail) {
			this.newsDetail = newsDetail;
		}
	}

}
