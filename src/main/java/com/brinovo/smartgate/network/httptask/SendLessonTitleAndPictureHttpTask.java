/*
 * Posts a reply to a forum topic and reads the created reply back as a JSON string. The reply has
 * optional text and an optional attached file sent as audio or image. request stores the fields in
 * a Hashtable on a HttpRequestPackage; when SmargateHttpClient asks for the post body,
 * getPostRequestEntity rebuilds them as a multipart entity. That entity adds the package's
 * timestamp and nonce, plus a sign value cut from the package's own query string. After the call,
 * the response is stamped with the request timestamp so the parser can check the echoed timeStamp.
 */
package com.brinovo.smartgate.network.httptask;

import android.content.Context;
import android.text.TextUtils;

import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.imagedownload.utils.AbstractRequestPackage;
import com.brinovo.smartgate.imagedownload.utils.AppException;
import com.brinovo.smartgate.imagedownload.utils.SmargateHttpClient;
import com.brinovo.smartgate.imagedownload.utils.SmargateResponsePackage;
import com.brinovo.smartgate.network.HttpResponse;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class SendLessonTitleAndPictureHttpTask {
	public SendLessonTitleAndPictureHttpTask() {

	}

	/**
	 * Returns null only on AppException from SmargateHttpClient. The file is attached only when
	 * fileName is non-empty, and then inputStream must be non-null because Hashtable rejects null
	 * values; replyTxt is likewise sent only when non-empty.
	 */
	public SendLessonTitlePictureListHttpResponse request(Context c,
			VUser user, String topicUid, String replyTxt, File inputStream, String fileName,
			String baseUrl,int myvoiceTime) {
		Hashtable<String, Object> params = new Hashtable<String, Object>(1);
		params.put("methodName", "replyTopic");
		params.put("userUid", URLEncoder.encode(user.getUid()));
		params.put("topicUid", URLEncoder.encode(topicUid));
		// The forum id is a fixed value, so every reply made through this task targets the same
		// forum.
		params.put("forumUid",
				URLEncoder.encode("2A9DF83A-B8A1-4B42-9063-35E6C7B65240"));
		// myvoiceTime is kept as a string and parsed later to choose the attachment's content
		// type.
		params.put("myvoiceTime", String.valueOf(myvoiceTime));
		if (!TextUtils.isEmpty(replyTxt))
	        params.put("replyTxt", URLEncoder.encode(replyTxt));
		params.put("iver", URLEncoder.encode("1.0"));
		params.put("forumTypeCode", URLEncoder.encode("forum"));
		params.put("sPlat", "1");
		if (!TextUtils.isEmpty(fileName) ) {
		     params.put("inputStream", inputStream);
		     params.put("fileName", URLEncoder.encode(fileName));
		} 
		HttpRequestPackage httpRequest = new HttpRequestPackage();
		SmargateResponsePackage httpResponse = new HttpResponsePackage();

		SendLessonTitlePictureListHttpResponse appsHttpResponse = new SendLessonTitlePictureListHttpResponse();
		httpRequest.setParams(params);
		try {
			SmargateHttpClient.request(httpRequest, httpResponse, baseUrl);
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
			// Null or empty params yield no entity.
			Hashtable<String, Object> params = getParams();
			int pnum = 0;
			if (params != null) {
				pnum = params.size();
			} else {
				return null;
			}
			try {
				if (pnum > 0) {
					// The sign is everything after the last '=' in getGetRequestParams. For
					// "...&nonce=ab&sign=9f3c" it yields "9f3c", so sign has to be the final pair
					// in that string.
					String params1 = this.getGetRequestParams();
					int i = params1.lastIndexOf("=");
					String mySign1 = params1.substring(i + 1, params1.length());
					// These are the URL-encoded strings stored by request(), so the multipart
					// parts carry encoded text.
					String methodName = (String) params.get("methodName");
					String userUid = (String) params.get("userUid");
					String topicUid = (String) params.get("topicUid");
					String replyTxt = (String) params.get("replyTxt");
					String forumUid = (String) params.get("forumUid");
					String forumTypeCode = (String) params.get("forumTypeCode");
					String sPlat = (String) params.get("sPlat");
					String myvoiceTime = (String) params.get("myvoiceTime");
					String fileName = (String) params.get("fileName");
					String iver = (String) params.get("iver");
					// timeStamp and nonce come from the request package, not the params, matching
					// the getTime value the response is later stamped with.
					String timeStamp = this.getTime();
					String nonce = this.getNonce();
					String loginToken = (String) params.get("loginToken");
					File inputStream = (File) params.get("inputStream");
					MultipartEntity entity = new MultipartEntity();
					entity.addPart("methodName", new StringBody(methodName,
							Charset.forName("UTF-8")));
					entity.addPart("userUid", new StringBody(userUid,
							Charset.forName("UTF-8")));
					entity.addPart("topicUid", new StringBody(topicUid,
							Charset.forName("UTF-8")));
					if (!TextUtils.isEmpty(replyTxt))
					   entity.addPart("replyTxt", new StringBody(replyTxt,
							Charset.forName("UTF-8")));
					entity.addPart("forumUid", new StringBody(forumUid,
							Charset.forName("UTF-8")));
					entity.addPart("forumTypeCode", new StringBody(
							forumTypeCode, Charset.forName("UTF-8")));
					entity.addPart("iver", new StringBody(iver, Charset
							.forName("UTF-8")));
					entity.addPart("sPlat", new StringBody(sPlat, Charset
							.forName("UTF-8")));
					entity.addPart("timeStamp", new StringBody(timeStamp,
							Charset.forName("UTF-8")));
					entity.addPart("nonce", new StringBody(nonce, Charset
							.forName("UTF-8")));
					entity.addPart("loginToken", new StringBody(loginToken,
							Charset.forName("UTF-8")));
					// A positive myvoiceTime marks the file as audio/ogg; zero or a negative
					// value, e.g. "0", sends it as image/jpeg. Integer.valueOf throws on a
					// non-numeric string, and the catch below then returns null.
					if (!TextUtils.isEmpty(fileName)&& inputStream != null) {
						if (Integer.valueOf(myvoiceTime)>0) {
							entity.addPart("inputStream", new FileBody(inputStream,"audio/ogg"));	
						}else{
							entity.addPart("inputStream", new FileBody(inputStream,"image/jpeg"));
						}
						entity.addPart("fileName", new StringBody(fileName,
								Charset.forName("UTF-8")));			    
					}
					// sign is the last part added to the entity.
					entity.addPart("sign", new StringBody(mySign1, Charset
							.forName("UTF-8")));
					return entity;
				}
			} catch (Exception e) {
				// Any failure while building the entity yields null rather than propagating.
				return null;
			}
			return null;
		}

		@Override
		public String getUrl(String baseUrl) {
			return new StringBuilder(String.valueOf(baseUrl)).append(
					"/user/mobileservice/MobileForumService.ashx").toString();
		}

		@Override
		public int getRequestType() {
			return 2;
		}
	}

	private class HttpResponsePackage implements
			SmargateResponsePackage<SendLessonTitlePictureListHttpResponse> {
		private byte[] data;

		@Override
		public void setContext(byte[] data) {
			this.data = data;
		}

		@Override
		public void getResponseData(
				SendLessonTitlePictureListHttpResponse appsHttpResponse) {
			// isOk ends true only for non-empty bytes, isSuccess, a matching timeStamp, a data
			// object and an inkey object; anything else, including a thrown JSON error, leaves
			// isOk false.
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
							if (!data.isNull("inkey")) {
								JSONObject jsonINkey = data.getJSONObject("inkey");
								if (null != jsonINkey) {
									
									appsHttpResponse.setUser(jsonINkey.toString().replace("\\", ""));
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

	public class SendLessonTitlePictureListHttpResponse extends HttpResponse {
		private static final long serialVersionUID = -4462924038576817871L;
		/**
		 * Defaults to an empty string, so getUser never returns null when the reply fails.
		 */
		private String result = "";

		public SendLessonTitlePictureListHttpResponse() {

		}

		public String getUser() {
			return result;
		}

		public void setUser(String result) {
			this.result = result;
		}
	}
}
