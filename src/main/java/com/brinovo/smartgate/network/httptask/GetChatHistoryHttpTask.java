/*
 * Fetches one page of a chat room's message history from the user service and turns the JSON reply
 * into a list of chat message beans. request fills a parameter table and hands it, with a request
 * package and a response package, to SmargateHttpClient. It then copies the request's time onto
 * the result and asks the response package to parse the stored reply bytes into that result. The
 * parser accepts a reply only if its timeStamp equals that copied time, so setTime must run before
 * getResponseData.
 */
package com.brinovo.smartgate.network.httptask;

import android.text.TextUtils;

import com.brinovo.smartgate.entity.ChatMsgBean;
import com.brinovo.smartgate.entity.EntityFactory;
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

public class GetChatHistoryHttpTask {

	public GetChatHistoryHttpResponse request(VUser user, int perNum,
			int roomId, String logTime, String serviceUrl) {
		// The capacity of 1 is only a starting size; the table grows to hold all five entries.
		Hashtable<String, Object> hashTable = new Hashtable<String, Object>(1);
		hashTable.put("methodName", "getMucChatHistory");
		hashTable.put("perNum", perNum);
		hashTable.put("roomId", roomId);
		hashTable.put("iver", URLEncoder.encode("1.0"));

		// 转换下特点格式
		hashTable.put("logTime", URLEncoder.encode(logTime));

		// 创建一个网络请求数据包
		HttpRequestPackage request = new HttpRequestPackage();
		// 创建一个网络数据处理包，返回处理后的数据
		SmargateResponsePackage response = new HttpResponsePackage();
		GetChatHistoryHttpResponse appsHttpResponse = new GetChatHistoryHttpResponse();
		request.setParams(hashTable);
		try {

			SmargateHttpClient.request(request, response, serviceUrl);
			appsHttpResponse.setTime(request.getTime());
			// 网络包返回一个处理后的通用结果
			response.getResponseData(appsHttpResponse);
		} catch (AppException e) {
			// An AppException from the client makes the method return null, so callers must check
			// for null before reading isOk or the list.
			appsHttpResponse = null;
		}
		return appsHttpResponse;
	}

	/**
	 * 
	 * description 聊天记录返回结果
	 */
	public class GetChatHistoryHttpResponse extends HttpResponse {

		private static final long serialVersionUID = -4462924038576817871L;

		/**
		 * Starts as an empty list, so getUser returns an empty list rather than null when parsing
		 * never reaches setUser.
		 */
		private List<ChatMsgBean> userNotifyList = new ArrayList<ChatMsgBean>();

		public List<ChatMsgBean> getUser() {
			return userNotifyList;
		}

		public void setUser(List<ChatMsgBean> user) {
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
			// serviceUrl is only a base address; the handler path is appended to it.
			return serviceUrl + "/user/mobileservice/UserService.ashx";
		}

		@Override
		public int getRequestType() {
			return 1;
		}

	}

	/**
	 * 
	 * 解析性处理内容，
	 */
	private class HttpResponsePackage implements
			SmargateResponsePackage<GetChatHistoryHttpResponse> {

		private byte[] data;

		@Override
		public void setContext(byte[] data) {
			// The client stores the raw reply body here before getResponseData runs; decoding
			// waits until then.
			this.data = data;

		}

		@Override
		public void getResponseData(GetChatHistoryHttpResponse appsHttpResponse) {
			if (data != null && data.length > 0) {
				try {
					// Decodes with the platform default charset.
					String result = new String(data);
					if (!TextUtils.isEmpty(result)) {
						JSONObject messageObject = new JSONObject(result);
						String localRequestTime = appsHttpResponse.getTime();
						boolean isSuccess = messageObject
								.optBoolean("isSuccess");
						String returnTime = messageObject
								.optString("timeStamp");
						// Both checks must pass: a request stamped T accepts only a reply whose
						// timeStamp is T. A missing isSuccess reads as false and a missing
						// timeStamp as an empty string, so either fails. A null request time
						// throws here and ends in the catch as ok false.
						if (isSuccess && localRequestTime.equals(returnTime)) {
							JSONObject modelObject = messageObject
									.getJSONObject("data");

							if (!modelObject.isNull("inkey")) {
								JSONArray jsonINkey = modelObject
										.getJSONArray("inkey");
								List<ChatMsgBean> list = EntityFactory
										.getChatHistory(jsonINkey);

								// A null or empty list counts as failure, so ok is true only when
								// at least one message came back.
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
					// Any JSON error ends here with ok false, for example a data field that is
					// missing or not an object.
					appsHttpResponse.setOk(false);
				}
			} else {
				appsHttpResponse.setOk(false);
			}

		}
	}

}
