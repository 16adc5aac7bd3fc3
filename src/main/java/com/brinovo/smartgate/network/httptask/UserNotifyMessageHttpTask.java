/*
 * Loads one page of notification messages for a user. request sends GetNewsList with the page size
 * pNum and the pageIndex to the message service and returns a UserNotifyMessageHttpResponse filled
 * by the private response package. The response carries the server's total page count and the list
 * built by EntityFactory.createUserNotifyMessage. The request time is copied onto the response
 * before parsing, since only a reply whose timeStamp equals it is accepted. An AppException from
 * the call yields null.
 */
package com.brinovo.smartgate.network.httptask;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.brinovo.smartgate.entity.EntityFactory;
import com.brinovo.smartgate.entity.UserNotifyMessage;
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

public class UserNotifyMessageHttpTask {// 通知消息请求

	public UserNotifyMessageHttpResponse request(Context context,
			String userUid, int pNum,int pageIndex,String serviceUrl) {
		Hashtable<String, Object> params = new Hashtable<String, Object>(1);
		params.put("methodName", "GetNewsList");
		// A null userUid makes URLEncoder.encode throw before the try, so that exception reaches
		// the caller.
		params.put("userUid", URLEncoder.encode(userUid));
		params.put("pNum", pNum);// 每页数量
		params.put("iver", URLEncoder.encode("1.0"));
		params.put("pageIndex", pageIndex);// 页码
		HttpRequestPackage requestPackage = new HttpRequestPackage();
		SmargateResponsePackage responsePackage = new HttpResponsePackage();
		UserNotifyMessageHttpResponse appsHttpResponse = new UserNotifyMessageHttpResponse();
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
			SmargateResponsePackage<UserNotifyMessageHttpResponse> {

		// 请求返回信息
		private byte[] data;

		public void setContext(byte[] data) {
			this.data = data;
		}

		public void getResponseData(UserNotifyMessageHttpResponse appsHttpResponse) {
			if (data != null && data.length > 0) {
				// 转化为字符串
				try {

					String result = new String(data);
           Log.d("UserNotifyMessageHttpTask","result = "+result);

					if (!TextUtils.isEmpty(result)) {

						JSONObject jsonObject = new JSONObject(result);
						String localRequestTime = appsHttpResponse.getTime();

						boolean isSuccess = jsonObject
								.optBoolean("isSuccess");
						String time = jsonObject
								.optString("timeStamp");

						// For a reply {isSuccess:true, timeStamp:T}, T must equal the stored
						// request time as a string; otherwise ok is false and pageNum keeps its
						// default of 0.
						if (isSuccess && localRequestTime.equals(time)) {
							JSONObject dataObject = jsonObject
									.getJSONObject("data");
							int totalPageNum = dataObject
									.optInt("totalPageNum");
							// The page count is stored before inkey is examined, so it is kept
							// even when the message list later leads to ok false; a missing
							// totalPageNum gives 0 through optInt.
							appsHttpResponse.setPageNum(totalPageNum);
							// isNull is true both when inkey is absent and when it holds JSON
							// null; either case means no messages and ok false.
							if (!dataObject.isNull("inkey")) {
								JSONArray jsonINkey = dataObject
										.getJSONArray("inkey");
								List<UserNotifyMessage> list = EntityFactory
										.createUserNotifyMessage(jsonINkey);
								// An empty list is reported as ok false, and userNotifyList then
								// stays at its initial empty ArrayList.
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
					// Any exception ends here, including malformed JSON, a missing data object, or
					// an error inside createUserNotifyMessage.
					appsHttpResponse.setOk(false);
				}
			} else {
				appsHttpResponse.setOk(false);
			}

		}
	}

	public class UserNotifyMessageHttpResponse extends HttpResponse {

		private static final long serialVersionUID = -4462924038576817871L;
		/**
		 * Starts as an empty list, so getUser never returns null unless setUser is given null.
		 */
		private List<UserNotifyMessage> userNotifyList = new ArrayList<UserNotifyMessage>();
		private int pageNum;

		public List<UserNotifyMessage> getUser() {
			return userNotifyList;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}

		public int getPageNum() {
			return pageNum;
		}

		public void setUser(List<UserNotifyMessage> userNotifyList) {
			this.userNotifyList = userNotifyList;
		}

	}

}
