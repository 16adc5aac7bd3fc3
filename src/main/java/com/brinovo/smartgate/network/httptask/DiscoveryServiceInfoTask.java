/*
 * Fetches one page of services for the discovery section, optionally narrowed by category, user,
 * scroll flag and search text. request() fills a GetServiceList parameter table and sends it, with
 * a response package, through SmargateHttpClient.request. It then stamps the request package's
 * time on a new response and has the response package parse the received bytes into it. The
 * message, the total page count and a map built from the data's inkey array are stored on the
 * response only when the server reports success and echoes the same timeStamp.
 */
package com.brinovo.smartgate.network.httptask;

import android.text.TextUtils;

import com.brinovo.smartgate.entity.EntityFactory;
import com.brinovo.smartgate.imagedownload.utils.AbstractRequestPackage;
import com.brinovo.smartgate.imagedownload.utils.AppException;
import com.brinovo.smartgate.imagedownload.utils.SmargateHttpClient;
import com.brinovo.smartgate.imagedownload.utils.SmargateResponsePackage;
import com.brinovo.smartgate.network.HttpResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 根据分类信息来列出服务列表
 */
public class DiscoveryServiceInfoTask {

	/**
	 * 服务接口请求实现
	 */
	public DiscoveryServiceInfoResponse request(int pageindex, int pnum,
			int cateid, String UserName, String IsLoadScroll, String StrSearch) {
		// Returns null when encoding or the HTTP call throws; otherwise callers must check both
		// isOk and the map for null.
		try {
			Hashtable<String, Object> params = new Hashtable<String, Object>(1);
			params.put("methodName", "GetServiceList");
			// Page values are sent as encoded strings; for example, pageindex 3 becomes "3".
			params.put("pageIndex",
					URLEncoder.encode(String.valueOf(pageindex), "utf-8"));

			params.put("pNum", URLEncoder.encode(String.valueOf(pnum), "utf-8"));

			// A category id of zero or below is omitted; a positive one is stored as an Integer
			// rather than an encoded string.
			if (cateid > 0) {
				params.put("cateid", cateid);
			}
			// Each optional string is sent only when it is non-empty, and it is URL-encoded, so a
			// StrSearch of "tea shop" goes out as "tea+shop".
			if (!TextUtils.isEmpty(UserName)) {
				params.put("UserName", URLEncoder.encode(UserName, "utf-8"));
			}
			if (!TextUtils.isEmpty(IsLoadScroll)) {
				params.put("IsLoadScroll",
						URLEncoder.encode(IsLoadScroll, "utf-8"));
			}
			if (!TextUtils.isEmpty(StrSearch)) {
				params.put("StrSearch", URLEncoder.encode(StrSearch, "utf-8"));
			}

			params.put("iver", URLEncoder.encode("1.0", "utf-8"));
			AbstractRequestPackage requestPackage = new HttpRequestPackage();
			SmargateResponsePackage<DiscoveryServiceInfoResponse> responsePackage = new DiscoveryServiceInfoResponsePackage();
			DiscoveryServiceInfoResponse response = new DiscoveryServiceInfoResponse();
			requestPackage.setParams(params);
			SmargateHttpClient.request(requestPackage, responsePackage, "");
			// Must run before getResponseData, which compares this time with the server's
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
	 * 响应内容，返回服务列表 Map
	 */
	public class DiscoveryServiceInfoResponse extends HttpResponse {

		private static final long serialVersionUID = -4462924155676817871L;

		private String msg;
		private Map<String, Object> map;
		private int totalPageNum;

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public Map<String, Object> getMap() {
			return map;
		}

		public void setMap(Map<String, Object> map) {
			this.map = map;
		}

		public int getTotalPageNum() {
			return totalPageNum;
		}

		public void setTotalPageNum(int totalPageNum) {
			this.totalPageNum = totalPageNum;
		}

	}

	private class DiscoveryServiceInfoResponsePackage implements
			SmargateResponsePackage<DiscoveryServiceInfoResponse> {

		private byte[] data;

		@Override
		public void setContext(byte[] data) {
			this.data = data;
		}

		@Override
		public void getResponseData(
				DiscoveryServiceInfoResponse appsHttpResponse) {
			// An absent or empty body marks failure without parsing.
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
					// If success is reported but the timeStamp differs, isOk stays true while map
					// stays null and totalPageNum stays 0.
					if (isSuccess && localRequestTime.equals(timeStamp)) {
						JSONObject jsonData = jsonObject
								.optJSONObject("data");
						appsHttpResponse.setMsg(jsonData.optString("msg"));
						// optInt gives 0 when totalPageNum is absent or not numeric.
						appsHttpResponse.setTotalPageNum(jsonData
								.optInt("totalPageNum"));

						JSONArray array = jsonData.optJSONArray("inkey");
						System.out.println(array);
						// The inkey array is looked up again here, and the factory receives null
						// if it is absent.
						Map<String, Object> map = EntityFactory
								.createServiceInfos(jsonData
										.optJSONArray("inkey"));
						if (map != null) {
							appsHttpResponse.setMap(map);
						}
					}
				}
			} catch (Exception e) {
				// JSON syntax errors and nulls from getTime or data end here as a failed response.
				appsHttpResponse.setOk(false);
			}
		}
	}
}
