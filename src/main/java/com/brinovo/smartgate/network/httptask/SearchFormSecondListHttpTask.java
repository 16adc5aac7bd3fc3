/*
 * Runs a forum search for a user and parses the matching entries into ForumSecondListBean objects
 * plus a total page count. request packs the search fields into a Hashtable on a
 * HttpRequestPackage and sends it through SmargateHttpClient. It then copies the request package's
 * timestamp onto the response and lets HttpResponsePackage parse the stored reply bytes, using
 * them only when the reply reports success and echoes that timestamp.
 */
package com.brinovo.smartgate.network.httptask;

import android.content.Context;
import android.text.TextUtils;

import com.brinovo.smartgate.entity.EntityFactory;
import com.brinovo.smartgate.entity.ForumSecondListBean;
import com.brinovo.smartgate.entity.VUser;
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

public class SearchFormSecondListHttpTask {

	public SearchFormSecondListHttpTask() {

	}

	/**
	 * Returns null only when SmargateHttpClient throws AppException. A null user, searchStr or
	 * type fails before the try block, since user.getUid() and URLEncoder.encode dereference their
	 * input and Hashtable rejects null values.
	 */
	public SearchSecondListHttpResponse request(Context c, VUser user,
			String searchStr, String type, String baseUrl) {
		Hashtable<String, Object> params = new Hashtable<String, Object>(1);
		params.put("methodName", "Search");
		params.put("userUid", URLEncoder.encode(user.getUid()));
		params.put("searchStr", URLEncoder.encode(searchStr));
		params.put("type", URLEncoder.encode(type));
		params.put("iver", URLEncoder.encode("1.0"));
		// sPlat is stored as an Integer, unlike the URL-encoded strings around it.
		params.put("sPlat", 1);
		HttpRequestPackage httpRequest = new HttpRequestPackage();
		SmargateResponsePackage httpResponse = new HttpResponsePackage();

		SearchSecondListHttpResponse appsHttpResponse = new SearchSecondListHttpResponse();
		httpRequest.setParams(params);
		try {
			SmargateHttpClient.request(httpRequest, httpResponse, baseUrl);
			// The timestamp is read from the request package after the call and must be set before
			// parsing, which compares it with the reply's timeStamp.
			appsHttpResponse.setTime(httpRequest.getTime());
			httpResponse.getResponseData(appsHttpResponse);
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
		public String getUrl(String baseUrl) {
			return new StringBuilder(String.valueOf(baseUrl)).append(
					"/user/mobileservice/mobileForumService.ashx").toString();
		}

		@Override
		public int getRequestType() {
			return 1;
		}
	}

	private class HttpResponsePackage implements
			SmargateResponsePackage<SearchSecondListHttpResponse> {
		private byte[] data;

		@Override
		public void setContext(byte[] data) {
			this.data = data;
		}

		@Override
		public void getResponseData(
				SearchSecondListHttpResponse appsHttpResponse) {
			// isOk ends true only when every check passes: non-empty bytes, isSuccess, a matching
			// timestamp, a data object, a non-null inkey array and a non-empty list built from it.
			// Any thrown JSON error, such as a missing data object, is caught and gives isOk
			// false.
			if (data != null && data.length > 0) {
				try {
					String json = new String(data);
					if (!TextUtils.isEmpty(json)) {
						JSONObject jo = new JSONObject(json);
						String timeStamp = appsHttpResponse.getTime();
						boolean isSuccess = jo.optBoolean("isSuccess");
						String timeCode = jo.optString("timeStamp");
						if (isSuccess && timeStamp.equals(timeCode)) {
							JSONObject data = jo.getJSONObject("data");
							// The page count is stored before the inkey checks, so a failed
							// response can still carry a nonzero totalPageNum; a missing field
							// reads as 0.
							int totalPageNum = data.optInt("totalPageNum");
							appsHttpResponse.setPageNum(totalPageNum);
							if (!data.isNull("inkey")) {
								JSONArray jsonINkey = data
										.getJSONArray("inkey");
								List<ForumSecondListBean> list = EntityFactory
										.createForumSecondList(jsonINkey);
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

	public class SearchSecondListHttpResponse extends HttpResponse {
		private static final long serialVersionUID = -4462924038576817871L;
		/**
		 * Starts as an empty list, so getUser returns an empty list rather than null when the
		 * search fails.
		 */
		private List<ForumSecondListBean> userNotifyList = new ArrayList<ForumSecondListBean>();
		private int pageNum;

		public SearchSecondListHttpResponse() {

		}

		public List<ForumSecondListBean> getUser() {
			return userNotifyList;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}

		public int getPageNum() {
			return pageNum;
		}

		public void setUser(List<ForumSecondListBean> userNotifyList) {
			this.userNotifyList = userNotifyList;
		}
	}
}
