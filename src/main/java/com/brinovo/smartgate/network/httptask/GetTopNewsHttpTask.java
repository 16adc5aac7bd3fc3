/*
 * Requests the announcement carousel list (GetTopNews) for a user and parses it into PhotoMessage
 * items. request sends the parameter table through SmargateHttpClient with the two private
 * packages. It copies the request time into the response and then lets the response package parse
 * the stored bytes. A reply counts only when isSuccess is true, timeStamp equals that time and
 * data.inkey yields a non-empty list from EntityFactory. Anything else, including parse
 * exceptions, sets ok false, while an AppException makes request return null.
 */
package com.brinovo.smartgate.network.httptask;

import android.text.TextUtils;

import com.brinovo.smartgate.entity.EntityFactory;
import com.brinovo.smartgate.entity.PhotoMessage;
import com.brinovo.smartgate.imagedownload.utils.AbstractRequestPackage;
import com.brinovo.smartgate.imagedownload.utils.AppException;
import com.brinovo.smartgate.imagedownload.utils.SmargateHttpClient;
import com.brinovo.smartgate.imagedownload.utils.SmargateResponsePackage;
import com.brinovo.smartgate.network.HttpResponse;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetTopNewsHttpTask {// 公告轮播图请求

	/**
	 * userUid must be non-null, since URLEncoder.encode and Hashtable both reject null and only
	 * AppException is caught.
	 */
	public GetTopNewHttpResponse request(String userUid, String serviceUrl) {
		Hashtable<String, Object> params = new Hashtable<String, Object>(1);
		params.put("methodName", "GetTopNews");
		params.put("userUid", URLEncoder.encode(userUid));
		params.put("iver", URLEncoder.encode("1.0"));
		HttpRequestPackage requestPackage = new HttpRequestPackage();
		SmargateResponsePackage responsePackage = new HttpResponsePackage();
		GetTopNewHttpResponse appsHttpResponse = new GetTopNewHttpResponse();
		requestPackage.setParams(params);
		try {
			SmargateHttpClient.request(requestPackage, responsePackage,
					serviceUrl);
			// Must come before getResponseData, which rejects replies whose timeStamp differs from
			// this value.
			appsHttpResponse.setTime(requestPackage.getTime());
			responsePackage.getResponseData(appsHttpResponse);

		} catch (AppException e) {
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
			return new StringBuilder(String.valueOf(url))
					.append("/user/mobileservice/messageservice.ashx")
					.toString();
		}

		public int getRequestType() {
			return 1;
		}

	}

	private class HttpResponsePackage implements
			SmargateResponsePackage<GetTopNewHttpResponse> {

		// 请求返回信息
		private byte[] data;

		public void setContext(byte[] data) {
			this.data = data;
		}

		public void getResponseData(GetTopNewHttpResponse appsHttpResponse) {
			if (data != null && data.length > 0) {
				try {
					String result = new String(data);
					if (!TextUtils.isEmpty(result)) {
						JSONObject jsonObject = new JSONObject(result);
						String localRequestTime = appsHttpResponse.getTime();
						boolean isSuccess = jsonObject.optBoolean("isSuccess");
						String time = jsonObject.optString("timeStamp");
						if (isSuccess && localRequestTime.equals(time)) {
							JSONObject dataObject = jsonObject
									.getJSONObject("data");
							// isNull is true for both a missing key and a JSON null; if inkey is
							// present but not an array, getJSONArray throws and the catch sets ok
							// false.
							if (!dataObject.isNull("inkey")) {
								JSONArray jsonINkey = dataObject
										.getJSONArray("inkey");
								List<PhotoMessage> list = EntityFactory
										.createTopNewsList(jsonINkey);
								// An empty list counts as failure, so ok true always comes with at
								// least one item.
								if (list != null && list.size() > 0) {
									appsHttpResponse.setUser(list);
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

	public static class GetTopNewHttpResponse extends HttpResponse {

		private static final long serialVersionUID = -4462924038576817872L;
		/**
		 * Starts as an empty list, so getUser returns null only if setUser is given null; the
		 * parser above only passes non-empty lists.
		 */
		private List<PhotoMessage> topNewsList = new ArrayList<PhotoMessage>();

		public List<PhotoMessage> getUser() {
			return topNewsList;
		}

		public void setUser(List<PhotoMessage> topNewsList) {
			this.topNewsList = topNewsList;
		}

	}

}
