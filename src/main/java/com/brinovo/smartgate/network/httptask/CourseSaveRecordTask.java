/*
 * Reports a lesson study record to the lesson service with saveLessonRecord and returns whether
 * the server accepted it. request URL-encodes the user, lesson, time range and train ids and sends
 * them through SmargateHttpClient. It then copies the request package time onto a
 * CourseSaveRecordResponse and lets CourseSaveRecordResponsePackage parse the reply. Only msg is
 * read from the data object, and only when isSuccess is true and the timeStamp matches.
 */
package com.brinovo.smartgate.network.httptask;

import android.text.TextUtils;

import com.brinovo.smartgate.imagedownload.utils.AbstractRequestPackage;
import com.brinovo.smartgate.imagedownload.utils.AppException;
import com.brinovo.smartgate.imagedownload.utils.SmargateHttpClient;
import com.brinovo.smartgate.imagedownload.utils.SmargateResponsePackage;
import com.brinovo.smartgate.network.HttpResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class CourseSaveRecordTask {
	
	/**
	 * beginTime and endTime are sent as given after URL encoding, with no format check, and every
	 * argument must be non-null. Returns null on encoding failure or AppException.
	 */
	public CourseSaveRecordResponse request(String url,String userId,String lessonUid,String beginTime,String endTime,String trainUid){
		try {
			Hashtable<String, Object> params = new Hashtable<String, Object>(1);
			params.put("methodName", "saveLessonRecord");
			params.put("userUid", URLEncoder.encode(userId, "utf-8"));
			params.put("lessonUid", URLEncoder.encode(lessonUid, "utf-8"));
			params.put("beginTime", URLEncoder.encode(beginTime, "utf-8"));
			params.put("endTime", URLEncoder.encode(endTime, "utf-8"));
			params.put("trainUid", URLEncoder.encode(trainUid, "utf-8"));
			params.put("iver", URLEncoder.encode("1.0", "utf-8"));
			AbstractRequestPackage arp = new HttpRequestPackage();
			SmargateResponsePackage<CourseSaveRecordResponse> arpkg = new CourseSaveRecordResponsePackage();
			CourseSaveRecordResponse response = new CourseSaveRecordResponse();

			arp.setParams(params);
			SmargateHttpClient.request(arp, arpkg, url);
			// The parser's timeStamp check needs this time, so it is set first.
			response.setTime(arp.getTime());
			arpkg.getResponseData(response);
			return response;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (AppException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public class CourseSaveRecordResponse extends HttpResponse {

		private static final long serialVersionUID = -4462924155676817871L;
		private String msg;

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}
	}

	private class CourseSaveRecordResponsePackage implements SmargateResponsePackage<CourseSaveRecordResponse> {

		private byte[] data;

		@Override
		public void setContext(byte[] context) {
			this.data = context;
		}

		@Override
		public void getResponseData(CourseSaveRecordResponse appsHttpResponse) {
			// A reply with no bytes, or any parsing exception, sets ok to false; otherwise ok
			// follows isSuccess.
			if (data != null && data.length > 0) {
				try {
					String s = new String(data);
					if (!TextUtils.isEmpty(s)) {
						JSONObject o = new JSONObject(s);
						String localRequestTime = appsHttpResponse.getTime();
						
						appsHttpResponse.setErrorMsg(o.optString("errorMsg"));
						boolean isSuccess = o.optBoolean("isSuccess");
						appsHttpResponse.setOk(isSuccess);
						String timeStamp = o.optString("timeStamp");
						// A mismatched timeStamp leaves msg null while ok can still be true.
						if (isSuccess && localRequestTime.equals(timeStamp)) {
							JSONObject jsonObject = o.optJSONObject("data");
							appsHttpResponse.setMsg(jsonObject.optString("msg"));
						}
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
	 * Resolves to the caller's base url followed by LessonService.ashx.
	 */
	private class HttpRequestPackage extends AbstractRequestPackage {
		
		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl(String urlTop) {
			return new StringBuilder(String.valueOf(urlTop)).append("/user/mobileservice/LessonService.ashx").toString();
		}

		@Override
		public int getRequestType() {
			return 1;
		}

	}
	
}
