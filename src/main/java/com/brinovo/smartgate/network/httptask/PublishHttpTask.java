/*
 * Publishes a forum topic or reply, optionally with one image file, to a forum service under a
 * caller-given base URL. request puts every form value into a parameter table. HttpRequestPackage
 * later rebuilds those values into a UTF-8 multipart body in getPostRequestEntity, adding a time
 * stamp, a nonce and a sign value taken from the package's own query string. HttpResponsePackage
 * parses the JSON reply; request copies the request time onto the response first so that the
 * reply's timeStamp can be compared with it. An AppException from the client makes request return
 * null.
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

public class PublishHttpTask {
	/**
	 * Every string argument except filename and url goes through URLEncoder.encode, which throws
	 * on null, so title, content, replyId, forumId, isAnonym and subjectId must be non-null; empty
	 * strings are accepted.
	 */
	public PublishHttpResponse request(Context context, VUser user,
			String title, String content, String replyId, String forumId,
			String isAnonym, String subjectId, File data, String filename,
			String url) {
		Hashtable<String, Object> params = new Hashtable<String, Object>(1);
		params.put("methodName", "PublishOrReplyTopic");
		params.put("userUid", URLEncoder.encode(user.getUid()));

		params.put("title", URLEncoder.encode(title));
		params.put("content", URLEncoder.encode(content));
		params.put("replyUid", URLEncoder.encode(replyId));
		params.put("forumUid", URLEncoder.encode(forumId));
		params.put("isAnonymity", URLEncoder.encode(isAnonym));
		params.put("forumTypeCode", URLEncoder.encode(subjectId));
		params.put("iver", URLEncoder.encode("1.0"));
		params.put("sPlat", "1");

		// The file and its name enter the table only when filename is non-empty;
		// getPostRequestEntity additionally requires the file to be non-null before adding either
		// part.
		if (!TextUtils.isEmpty(filename)) {
			params.put("inputStream", data);
			params.put("fileName", URLEncoder.encode(filename));
		}
		AbstractRequestPackage requestPackage = new HttpRequestPackage();
		SmargateResponsePackage responsePackage = new HttpResponsePackage();
		PublishHttpResponse appsHttpResponse = new PublishHttpResponse();
		requestPackage.setParams(params);
		try {
			SmargateHttpClient.request(requestPackage, responsePackage, url);
			appsHttpResponse.setTime(requestPackage.getTime());
			responsePackage.getResponseData(appsHttpResponse);
		} catch (AppException e) {
			appsHttpResponse = null;
		}
		return appsHttpResponse;
	}

	private class HttpRequestPackage extends AbstractRequestPackage {

		public String getUrl(String url) {
			return url + "/user/mobileservice/MobileForumService.ashx";
		}

		@Override
		public int getRequestType() {
			// Returns 2 where the other tasks here return 1, and this is the only request package
			// here whose getPostRequestEntity builds a body.
			return 2;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			HttpEntity entity = null;
			try {
				MultipartEntity multipartEntity = null;
				Hashtable<String, Object> params = getParams();
				// With a null or empty table no parts are built and entity stays null.
				if (params != null && params.size() > 0) {
					multipartEntity = new MultipartEntity();
					// The sign is the text after the last '=' in the query string built from these
					// parameters; for example, a string ending in "&sign=ab12" yields "ab12". With
					// no '=', lastIndexOf gives -1 and the whole string is used.
					String sign = getGetRequestParams();
					int signStart = sign.lastIndexOf("=");
					String mySign = sign.substring(signStart + 1, sign.length());
					String methodName = (String) params.get("methodName");
					String userUid = (String) params.get("userUid");
					String title = (String) params.get("title");
					String content = (String) params.get("content");
					String topicUid = (String) params.get("replyUid");
					String forumUid = (String) params.get("forumUid");
					String isAnonymity = (String) params.get("isAnonymity");
					String forumTypeCode = (String) params.get("forumTypeCode");
					String iver = (String) params.get("iver");
					String sPlat = (String) params.get("sPlat");
					String fileName = (String) params.get("fileName");
					// timeStamp and nonce come from the package's getTime and getNonce rather than
					// from the table; request reads getTime again afterwards for the reply's
					// timeStamp comparison.
					String timeStamp = getTime();
					String nonce = getNonce();
					String loginToken = (String) params.get("loginToken");
					File inputStream = (File) params.get("inputStream");

					// entity is pointed at the multipart object before the parts are added, so the
					// parts added below are part of what the method returns.
					entity = multipartEntity;

					multipartEntity.addPart("methodName", new StringBody(
							methodName, Charset.forName("UTF-8")));

					multipartEntity.addPart("userUid", new StringBody(userUid,
							Charset.forName("UTF-8")));

					multipartEntity.addPart("title", new StringBody(title,
							Charset.forName("UTF-8")));
					multipartEntity.addPart("content", new StringBody(content,
							Charset.forName("UTF-8")));

					multipartEntity.addPart("replyUid", new StringBody(
							topicUid, Charset.forName("UTF-8")));

					multipartEntity.addPart("forumUid", new StringBody(forumUid,
							Charset.forName("UTF-8")));

					multipartEntity.addPart("isAnonymity", new StringBody(
							isAnonymity, Charset.forName("UTF-8")));
					multipartEntity.addPart("forumTypeCode", new StringBody(
							forumTypeCode, Charset.forName("UTF-8")));

					multipartEntity.addPart("iver", new StringBody(iver,
							Charset.forName("UTF-8")));

					multipartEntity.addPart("sPlat", new StringBody(sPlat,
							Charset.forName("UTF-8")));

					multipartEntity.addPart("timeStamp", new StringBody(
							timeStamp, Charset.forName("UTF-8")));

					multipartEntity.addPart("nonce", new StringBody(nonce,
							Charset.forName("UTF-8")));
					multipartEntity.addPart("loginToken", new StringBody(
							loginToken, Charset.forName("UTF-8")));
					// The image is sent with a fixed image/jpeg content type, whatever the file
					// actually holds.
					if (!TextUtils.isEmpty(fileName) && inputStream != null) {
						multipartEntity.addPart("inputStream", new FileBody(
								inputStream, "image/jpeg"));
						multipartEntity.addPart("fileName", new StringBody(
								fileName, Charset.forName("UTF-8")));
					}
					// sign is added last, after the optional file parts.
					multipartEntity.addPart("sign", new StringBody(mySign,
							Charset.forName("UTF-8")));
				}
			} catch (Exception e) {
				// Any exception while building the parts returns null rather than a partly built
				// entity.
				return null;
			}
			return entity;
		}
	}

	private class HttpResponsePackage implements
			SmargateResponsePackage<PublishHttpResponse> {
		private byte[] data;

		@Override
		public void setContext(byte[] data) {
			this.data = data;
		}

		@Override
		public void getResponseData(PublishHttpResponse appsHttpResponse) {
			if (data != null && data.length > 0) {
				try {
					String result = new String(data);
					System.out.println(result + "result");
					// Unlike the other tasks here, an empty decoded string explicitly sets ok
					// false.
					if (TextUtils.isEmpty(result)) {
						appsHttpResponse.setOk(false);
						return;
					}
					JSONObject jsonObject = new JSONObject(result);
					String localRequestTime = appsHttpResponse.getTime();
					boolean isSuccess = jsonObject.optBoolean("isSuccess");
					String time = jsonObject.optString("timeStamp");
					if (isSuccess && localRequestTime.equals(time)) {
						JSONObject obj = jsonObject.getJSONObject("data");
						String resultMeg = obj.optString("msg");
						// An empty or missing msg is replaced with a fixed default message, so a
						// successful reply always carries text.
						if (TextUtils.isEmpty(resultMeg)) {
							resultMeg = "发帖成功";

						}
						appsHttpResponse.setOk(true);
						appsHttpResponse.setUser(resultMeg);
					} else {
						// A failed or mismatched reply leaves result at its initial empty string
						// rather than storing any server text.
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

	public class PublishHttpResponse extends HttpResponse {

		private static final long serialVersionUID = -4462924038576817871L;
		private String result = "";

		public String getUser() {
			return result;
		}

		public void setUser(String result) {
			this.result = result;
		}

	}
}
