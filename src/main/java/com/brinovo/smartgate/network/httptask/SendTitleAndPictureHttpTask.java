/*
 * Posts a forum topic reply, with an optional picture or voice file, and reports whether the
 * server accepted it. request gathers URL-encoded fields in a Hashtable and hands them, with a
 * request package and a response package, to SmargateHttpClient. It then copies the request
 * package's time into the result before parsing. HttpRequestPackage turns the fields into a
 * multipart body with timestamp, nonce and sign. HttpResponsePackage parses the reply bytes and
 * marks the result ok only when the server echoes that same timestamp.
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

public class SendTitleAndPictureHttpTask {

	/**
	 * topicUid, forumUid and fortypecode must be non-null, because each is URL-encoded and stored
	 * in a Hashtable, which rejects null values. An empty replyTxt or filename just leaves that
	 * field out.
	 */
	public SendTitlePictureListHttpResponse request(Context context, VUser user, String topicUid, String replyTxt, String forumUid,
			String fortypecode, File inputStream, String filename, String url, int myvoiceTime) {
		Hashtable<String, Object> params = new Hashtable<String, Object>(1);
		params.put("methodName", "replyTopic");
		params.put("userUid", URLEncoder.encode(user.getUid()));
		params.put("topicUid", URLEncoder.encode(topicUid));
		if (!TextUtils.isEmpty(replyTxt)) {
			params.put("replyTxt", URLEncoder.encode(replyTxt));
		}
		params.put("forumUid", URLEncoder.encode(forumUid));
		params.put("myvoiceTime", String.valueOf(myvoiceTime));
		params.put("iver", URLEncoder.encode("1.0"));
		params.put("forumTypeCode", URLEncoder.encode(fortypecode));
		params.put("sPlat", "1");
		//图片和语音
		if (!TextUtils.isEmpty(filename)) {
			params.put("inputStream", inputStream);
			params.put("fileName", URLEncoder.encode(filename));
		}

		AbstractRequestPackage requestPackage = new HttpRequestPackage();
		SmargateResponsePackage<SendTitlePictureListHttpResponse> responsePackage = new HttpResponsePackage();
		SendTitlePictureListHttpResponse appsHttpResponse = new SendTitlePictureListHttpResponse();
		requestPackage.setParams(params);
		try {
			SmargateHttpClient.request(requestPackage, responsePackage, url);
			// The time must be copied before parsing, because getResponseData compares it with the
			// timeStamp the server returns.
			appsHttpResponse.setTime(requestPackage.getTime());
			responsePackage.getResponseData(appsHttpResponse);
		} catch (AppException e) {
			// An AppException from the client discards the result, so callers must handle a null
			// return.
			appsHttpResponse = null;
		}
		return appsHttpResponse;
	}

	/**
	 * Keeps the raw reply bytes given through setContext and turns them into the ok flag and the
	 * inkey text of the response.
	 */
	private class HttpResponsePackage implements SmargateResponsePackage<SendTitlePictureListHttpResponse> {
		private byte[] data;

		public void setContext(byte[] dataContext) {
			this.data = dataContext;
		}

		public void getResponseData(SendTitlePictureListHttpResponse appsHttpResponse) {
			if (data != null && data.length > 0) {
				try {
					String datas = new String(data);
					if (!TextUtils.isEmpty(datas)) {
						JSONObject jsonObject = new JSONObject(datas);
						String mytime = appsHttpResponse.getTime();
						boolean isSuccess = jsonObject.optBoolean("isSuccess");
						String times = jsonObject.optString("timeStamp");
						// Success needs both isSuccess true and a timeStamp equal to the request
						// time. For example, a request sent with time "1700" and a reply with
						// timeStamp "1701" is marked as failed.
						if (isSuccess && mytime.equals(times)) {
							JSONObject dataObject = jsonObject.getJSONObject("data");
							if (!dataObject.isNull("inkey")) {
								JSONObject jsonINkey = dataObject.getJSONObject("inkey");
								if (jsonINkey != null) {
									// The inkey object is stored as its JSON text with every
									// backslash removed, so an escaped sequence such as \/ becomes
									// /.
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

	/**
	 * Builds the multipart POST body and the target URL for the reply request from the params set
	 * in request.
	 */
	private class HttpRequestPackage extends AbstractRequestPackage {

		public HttpEntity getPostRequestEntity() {

			HttpEntity mHttpEntity = null;
			Hashtable<String, Object> params = this.getParams();
			if (params != null) {
				int size = params.size();
				try {
					if (size > 0) {
						String getRequestParams = this.getGetRequestParams();

						// the sign is the value after the last '=' of the GET parameter string
						int lastIndexOf = getRequestParams.lastIndexOf("=");
						// With no '=' present, lastIndexOf gives -1 and substring(0) keeps the
						// whole string. For "a=1&sign=ab12" it yields "ab12".
						String substring = getRequestParams.substring((lastIndexOf + 1), getRequestParams.length());
						Object methodName = params.get("methodName");
						Object userUid = params.get("userUid");
						Object loginToken = params.get("loginToken");
						Object topicUid = params.get("topicUid");
						Object replyTxt = params.get("replyTxt");
						Object forumUid = params.get("forumUid");
						Object myvoiceTime = params.get("myvoiceTime");
						Object forumTypeCode = params.get("forumTypeCode");
						Object sPlat = params.get("sPlat");
						Object fileName = params.get("fileName");
						Object iver = params.get("iver");
						// timeStamp and nonce come from the package itself, so the time sent here
						// is the same one request later copies into the response for comparison.
						String time = this.getTime();
						String nonce = this.getNonce();
						String method = (String) methodName;
						String user = (String) userUid;
						String topicUids = (String) topicUid;
						String replyTxts = (String) replyTxt;
						String forumUids = (String) forumUid;
						String myvoiceTimes = (String) myvoiceTime;
						String forumTypeCodes = (String) forumTypeCode;
						String sPlats = (String) sPlat;
						String fileNames = (String) fileName;
						String ivers = (String) iver;
						String timeStamp = time;
						String nonces = nonce;
					
						String sign = substring;
						String loginTokens = (String) loginToken;
						File inputIs = (File) params.get("inputStream");
						MultipartEntity multipartEntity = new MultipartEntity();
						multipartEntity.addPart("methodName", new StringBody(method, Charset.forName("UTF-8")));
						multipartEntity.addPart("userUid", new StringBody(user, Charset.forName("UTF-8")));
						multipartEntity.addPart("topicUid", new StringBody(topicUids, Charset.forName("UTF-8")));
						if (!TextUtils.isEmpty(replyTxts)) {
							multipartEntity.addPart("replyTxt", new StringBody(replyTxts, Charset.forName("UTF-8")));
						}
						multipartEntity.addPart("forumUid", new StringBody(forumUids, Charset.forName("UTF-8")));
						multipartEntity.addPart("forumTypeCode", new StringBody(forumTypeCodes, Charset.forName("UTF-8")));
						multipartEntity.addPart("iver", new StringBody(ivers, Charset.forName("UTF-8")));
						multipartEntity.addPart("sPlat", new StringBody(sPlats, Charset.forName("UTF-8")));
						multipartEntity.addPart("timeStamp", new StringBody(timeStamp, Charset.forName("UTF-8")));
						multipartEntity.addPart("nonce", new StringBody(nonces, Charset.forName("UTF-8")));
						multipartEntity.addPart("loginToken", new StringBody(loginTokens, Charset.forName("UTF-8")));

						// The file part is added only when both a file name and a File are
						// present, so a text-only reply posts no file fields.
						if (!TextUtils.isEmpty(fileNames)&&inputIs !=null) {
							// 判断是图片还是语音
							if (Integer.valueOf(myvoiceTimes) > 0) {
								// A voice length above zero, for example 12, sends the file as
								// audio/ogg. Zero or below sends it as image/jpeg.
								FileBody bin = new FileBody(inputIs, "audio/ogg");
								multipartEntity.addPart("inputStream", bin);
							} else {
								FileBody bin = new FileBody(inputIs, "image/jpeg");
								multipartEntity.addPart("inputStream", bin);
							}
							multipartEntity.addPart("fileName", new StringBody(fileNames, Charset.forName("UTF-8")));
						}
						multipartEntity.addPart("sign", new StringBody(sign, Charset.forName("UTF-8")));
						mHttpEntity = multipartEntity;
					}
				} catch (Exception e) {
					// Any exception while building the parts gives no entity at all rather than a
					// partial body.
					return null;
				}

			}
			return mHttpEntity;
		}

		/**
		 * Appends the forum service path to the base url. A null base becomes the text "null"
		 * through String.valueOf.
		 */
		public String getUrl(String url) {
			StringBuilder urlBuilder = new StringBuilder(String.valueOf(url));
			urlBuilder.append("/user/mobileservice/MobileForumService.ashx");
			return urlBuilder.toString();
		}

		public int getRequestType() {
			return 2;
		}
	}

	/**
	 * Holds the result of a reply request. getUser returns the cleaned inkey JSON text, which
	 * defaults to an empty string, so it is not null unless null is set.
	 */
	public class SendTitlePictureListHttpResponse extends HttpResponse {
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
