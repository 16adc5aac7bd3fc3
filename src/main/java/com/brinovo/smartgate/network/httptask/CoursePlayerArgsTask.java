/*
 * Asks the lesson service for one lesson's player arguments with getSmartPlayerArgs and returns
 * them in a CoursePlayerArgsResponse. request encodes four fixed parameters, sends them through
 * SmargateHttpClient, copies the request package time onto the response and then has
 * CoursePlayerArgsResponsePackage parse the reply bytes. SMARTARGS and lessonUid are read only
 * when the reply succeeded and its timeStamp equals that time.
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

public class CoursePlayerArgsTask {
	
	/**
	 * All three ids must be non-null for URLEncoder. The result is null on encoding failure or
	 * AppException.
	 */
	public CoursePlayerArgsResponse request(String url,String userId,String lessonUid,String trainUid){
		try {
			Hashtable<String, Object> params = new Hashtable<String, Object>(1);
			params.put("methodName", "getSmartPlayerArgs");
			params.put("userUid", URLEncoder.encode(userId, "utf-8"));
			params.put("lessonUid", URLEncoder.encode(lessonUid, "utf-8"));
			params.put("trainUid", URLEncoder.encode(trainUid, "utf-8"));
			params.put("iver", URLEncoder.encode("1.0", "utf-8"));
			AbstractRequestPackage arp = new HttpRequestPackage();
			SmargateResponsePackage<CoursePlayerArgsResponse> arpkg = new CoursePlayerArgsResponsePackage();
			CoursePlayerArgsResponse response = new CoursePlayerArgsResponse();
			
			arp.setParams(params);
			SmargateHttpClient.request(arp, arpkg, url);
			// Set before parsing because the parser compares it with the server timeStamp.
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
	
	/**
	 * smartArgs holds the reply's SMARTARGS string. The fields stay null when the reply failed or
	 * the timeStamp did not match.
	 */
	public class CoursePlayerArgsResponse extends HttpResponse {

		private static final long serialVersionUID = -4462924155676817871L;
		private String msg;
		private String smartArgs;
		private String lessonUid;

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public String getSmartArgs() {
			return smartArgs;
		}

		public void setSmartArgs(String coursePath) {
			this.smartArgs = coursePath;
		}

		public String getLessonUid() {
			return lessonUid;
		}

		public void setLessonUid(String lessonUid) {
			this.lessonUid = lessonUid;
		}
		
	}
	
	private class CoursePlayerArgsResponsePackage implements SmargateResponsePackage<CoursePlayerArgsResponse> {

		private byte[] data;

		@Override
		public void setContext(byte[] context) {
			this.data = context;
		}

		@Override
		public void getResponseData(CoursePlayerArgsResponse appsHttpResponse) {
			// Null or empty bytes, or any exception thrown while decoding or parsing, set ok to
			// false.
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
						// optString gives an empty string for an absent key, so a successful reply
						// without SMARTARGS gives an empty smartArgs, not null.
						if (isSuccess && localRequestTime.equals(timeStamp)) {
							JSONObject jsonObject = o.optJSONObject("data");
							appsHttpResponse.setMsg(jsonObject.optString("msg"));
							appsHttpResponse.setSmartArgs(jsonObject.optString("SMARTARGS"));
							appsHttpResponse.setLessonUid(jsonObject.optString("lessonUid"));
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
