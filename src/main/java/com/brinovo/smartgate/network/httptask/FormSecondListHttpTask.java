/*
 * Fetches one page of forum topics by building a GetTopicList parameter table from the user's key
 * and uid, the forum id, tab type and paging values, then sending it through SmargateHttpClient to
 * an endpoint under serviceUrl. The client hands the raw reply to HttpResponsePackage through
 * setContext, and getResponseData parses it into a ForSecondListHttpResponse. The request time is
 * copied into that response before parsing, because the parser only accepts a reply whose
 * timeStamp equals it.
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

/**
 * 
 * @description 论坛帖子列表获取网络访问类
 */
public class FormSecondListHttpTask {

	/**
	 * user must be non-null, since its key and uid are read at once. Returns null when the client
	 * throws AppException; otherwise the result's ok flag tells whether a non-empty topic list was
	 * parsed.
	 */
	public ForSecondListHttpResponse request(Context context, VUser user,
			String forumUid, String tabType, int pageIndex, int pNum,
			String serviceUrl) {
		Hashtable<String, Object> hashTable = new Hashtable<String, Object>(1);
		hashTable.put("methodName", "GetTopicList");
		hashTable.put("iver", URLEncoder.encode("1.0"));
		hashTable.put("key", URLEncoder.encode(user.getKey()));
		hashTable.put("userUid", URLEncoder.encode(user.getUid()));

		if (!TextUtils.isEmpty(forumUid)
				) {
			hashTable.put("forumUid", URLEncoder.encode(forumUid));
		} else {
			// Hashtable rejects null values, so a null forumUid is sent as an empty string; an
			// empty one is also sent unencoded.
			hashTable.put("forumUid", forumUid == null ? "" : forumUid);

		}

		hashTable.put("tabType", tabType);
		hashTable.put("pageIndex", pageIndex);
		hashTable.put("pNum", pNum);
		hashTable.put("sPlat", 1);

		// 创建一个网络请求数据包
		HttpRequestPackage request = new HttpRequestPackage();
		// 创建一个网络数据处理包，返回处理后的数据
		SmargateResponsePackage response = new HttpResponsePackage();
		ForSecondListHttpResponse appsHttpResponse = new ForSecondListHttpResponse();
		request.setParams(hashTable);
		try {

			SmargateHttpClient.request(request, response, serviceUrl);
			// This must precede getResponseData, which compares this stored time with the server's
			// echoed timeStamp.
			appsHttpResponse.setTime(request.getTime());
			// 网络包返回一个处理后的通用结果
			response.getResponseData(appsHttpResponse);
		} catch (AppException e) {
			// Null marks a transport failure, unlike setOk(false), which marks a reply that was
			// received but rejected.
			appsHttpResponse = null;
		}
		return appsHttpResponse;
	}

	/**
	 * 
	 * @description 论坛帖子列表请求返回结果
	 */
	public class ForSecondListHttpResponse extends HttpResponse {

		private static final long serialVersionUID = -4462924038576817871L;

		/**
		 * Starts empty, so a rejected response still returns an empty list; a successful parse
		 * replaces it.
		 */
		private List<ForumSecondListBean> userNotifyList = new ArrayList<ForumSecondListBean>();
		private int pageNum;

		public List<ForumSecondListBean> getUser() {
			return userNotifyList;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}

		public int getPageNum() {
			return pageNum;
		}

		public void setUser(List<ForumSecondListBean> user) {
			this.userNotifyList = user;
		}

	}

	private class HttpRequestPackage extends AbstractRequestPackage {

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl(String serviceUrl) {
			return serviceUrl + "/user/mobileservice/mobileforumservice.ashx";
		}

		@Override
		public int getRequestType() {
			return 1;
		}

	}

	/**
	 * 
	 * 解析返回内容，取得帖子列表。
	 */
	private class HttpResponsePackage implements
			SmargateResponsePackage<ForSecondListHttpResponse> {

		/**
		 * Raw response body, filled by setContext before getResponseData runs.
		 */
		private byte[] data;

		@Override
		public void setContext(byte[] data) {
			this.data = data;

		}

		@Override
		public void getResponseData(
				ForSecondListHttpResponse appsHttpResponse) {
			if (data != null && data.length > 0) {
				try {
					String result = new String(data);
					if (!TextUtils.isEmpty(result)) {
						JSONObject messageObject = new JSONObject(result);
						String localRequestTime = appsHttpResponse.getTime();
						boolean isSuccess = messageObject
								.optBoolean("isSuccess");
						String returnTime = messageObject
								.optString("timeStamp");
						// Both the success flag and the echoed time must match. For example, a
						// reply stamped with another request's time sets ok false, even if
						// isSuccess is true.
						if (isSuccess && localRequestTime.equals(returnTime)) {
							JSONObject modelObject = messageObject
									.getJSONObject("data");
							// optInt yields 0 when totalPageNum is absent.
							int totolNum = modelObject.optInt("totalPageNum");
							appsHttpResponse.setPageNum(totolNum);

							// isNull is true both for a missing key and for JSON null.
							if (!modelObject.isNull("inkey")) {
								JSONArray jsonINkey = modelObject
										.getJSONArray("inkey");
								List<ForumSecondListBean> list = EntityFactory
										.createForumSecondList(jsonINkey);
								// An empty topic array counts as failure, and the list stays as it
								// was.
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

}
