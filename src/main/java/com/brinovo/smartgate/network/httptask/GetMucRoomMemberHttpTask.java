/*
 * Fetches the member list of a chat group by room id from the user service. request sends the room
 * id through SmargateHttpClient, stamps the response with the request's time and parses data.inkey
 * into ChatGroupBean entries. ok is true only when the server reports success, echoes that
 * timeStamp and returns a non-empty list, and an AppException returns null.
 */
package com.brinovo.smartgate.network.httptask;

import android.text.TextUtils;

import com.brinovo.smartgate.entity.ChatGroupBean;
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

/**
 * 群成员   httptask
 */
public class GetMucRoomMemberHttpTask {

	 /**
     * 
     * @param user 当前用户
     * @param roomid 群id
     * @param serviceUrl 服务器地址
     * @return
     */
	public GetMucRoomMemberHttpResponse request(VUser user,int roomid,String serviceUrl) {

		Hashtable<String, Object> hashParams = new Hashtable<String, Object>(1);
		hashParams.put("methodName", "GetMucRoomMember");
		// roomId goes in as an Integer; only methodName, roomId and iver are sent.
		hashParams.put("roomId", roomid);
		hashParams.put("iver", URLEncoder.encode("1.0"));

		HttpRequestPackage request = new HttpRequestPackage();
		HttpResponsePackage response = new HttpResponsePackage();
		GetMucRoomMemberHttpResponse appsHttpResponse = new GetMucRoomMemberHttpResponse();

		request.setParams(hashParams);
		try {
			SmargateHttpClient.request(request, response, serviceUrl);
			// Set after the call and before parsing, since the parser compares it with the reply's
			// timeStamp.
			appsHttpResponse.setTime(request.getTime());
			response.getResponseData(appsHttpResponse);
		} catch (AppException e) {
			appsHttpResponse = null;

		}

		return appsHttpResponse;
	}

	public  class GetMucRoomMemberHttpResponse extends HttpResponse {
		private static final long serialVersionUID = -4462924038576817871L;

		/**
		 * Empty by default and replaced only by a non-empty list, so getUser does not return null
		 * when parsing fails.
		 */
		private List<ChatGroupBean> userNotifyList = new ArrayList<ChatGroupBean>();

		public List<ChatGroupBean> getUser() {
			return userNotifyList;
		}

		public void setUser(List<ChatGroupBean> userLsit) {
			this.userNotifyList = userLsit;
		}

	}

	private class HttpRequestPackage extends
			AbstractRequestPackage {

		/**
		 * No body entity and request type 1, as in the other parameter-only tasks.
		 */
		public HttpEntity getPostRequestEntity() {

			return null;
		}

		public String getUrl(String url) {
			return url + "/user/mobileservice/UserService.ashx";
		}

		public int getRequestType() {

			return 1;

		}
	}

	private class HttpResponsePackage
			implements SmargateResponsePackage<GetMucRoomMemberHttpResponse> {

		private byte[] data;

		public void setContext(byte[] data) {
			this.data = data;

		}

		public void getResponseData(
				GetMucRoomMemberHttpResponse appsHttpResponse) {
			if (data != null && data.length > 0) {
				try {
					String dataString = new String(data);
					if (!TextUtils.isEmpty(dataString)) {
						JSONObject jsonObject = new JSONObject(dataString);
						String time = appsHttpResponse.getTime();
						boolean isSuccess = jsonObject
								.optBoolean("isSuccess");
						String currentTime = jsonObject
								.optString("timeStamp");
						if (isSuccess && time.equals(currentTime)) {
							// Both get calls throw when data or inkey is missing, which ends in
							// the catch as not ok.
							JSONArray jsonArray = jsonObject
									.getJSONObject("data").getJSONArray("inkey");
							List<ChatGroupBean> userLisr = EntityFactory
									.createChatGroupMemberList(jsonArray);
							// An empty member list is treated as failure.
							if (userLisr != null && userLisr.size() > 0) {

								appsHttpResponse.setUser(userLisr);
								appsHttpResponse.setOk(true);
							} else {
								appsHttpResponse.setOk(false);
							}
						} else {
							appsHttpResponse.setOk(false);
						}
					}else{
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
