/*
 * Posts a comment and rating for a lesson to the LessonService handler under a caller-supplied
 * base URL and parses the JSON reply into a CourseAddCommentResponse. request encodes every field
 * as UTF-8 into a parameter table and sends it through SmargateHttpClient with an
 * HttpRequestPackage. The client hands the body to CourseAddCommentResponsePackage, whose
 * getResponseData fills errorMsg, ok and msg. The request time is copied to the response first
 * because msg is taken only when the reply's timeStamp equals it. Encoding or transport errors
 * print a stack trace and return null.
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

public class CourseAddCommentTask {

	/**
	 * 
	 * @param url 服务地址
	 * @param userUid 用户UID
	 * @param lessonUid 课程ID
	 * @param evaCon 课程评论的内容
	 * @param lessonLevel 课程评论级别
	 * @return
	 */
	public CourseAddCommentResponse request(String url, String userUid, String lessonUid, String evaCon, int lessonLevel) {
		// All string arguments must be non-null. Otherwise encode throws NullPointerException,
		// which neither catch handles.
		try {
			Hashtable<String, Object> params = new Hashtable<String, Object>(1);
			params.put("methodName", "addLessonEvaluation");//固定值
			params.put("userUid", URLEncoder.encode(userUid, "utf-8"));//用户UID
			params.put("lessonUid", URLEncoder.encode(lessonUid, "utf-8"));//课程ID
			params.put("evaCon", URLEncoder.encode(evaCon, "utf-8"));//课程评论的内容
			// The numeric level becomes its decimal text before encoding; for example, 4 is sent
			// as "4".
			params.put("lessonLevel", URLEncoder.encode(String.valueOf(lessonLevel), "utf-8"));//课程评论级别
			params.put("iver", URLEncoder.encode("1.0", "utf-8"));
			HttpRequestPackage req = new HttpRequestPackage();
			SmargateResponsePackage rsp = new CourseAddCommentResponsePackage();
			CourseAddCommentResponse appsHttpResponse = new CourseAddCommentResponse();
			req.setParams(params);
			SmargateHttpClient.request(req, rsp, url);
			// Sets the local request time that the parser compares against the reply's timeStamp.
			appsHttpResponse.setTime(req.getTime());
			rsp.getResponseData(appsHttpResponse);
			return appsHttpResponse;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (AppException e) {
			e.printStackTrace();
		}
		return null;
	}

	private class HttpRequestPackage extends AbstractRequestPackage {
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl(String url) {
			// Appends the lesson handler path to the caller's base URL.
			return url + "/user/mobileservice/LessonService.ashx";
		}

		@Override
		public int getRequestType() {
			return 1;
		}
	}

	private class CourseAddCommentResponsePackage implements SmargateResponsePackage<CourseAddCommentResponse> {
		private byte[] data;

		@Override
		public void setContext(byte[] data) {
			this.data = data;
		}

		@Override
		public void getResponseData(CourseAddCommentResponse appsHttpResponse) {
			
			if(null!=data && data.length > 0){
				try {
					
					String result = new String(data);
					if(!TextUtils.isEmpty(result)){
						JSONObject jsonObject = new JSONObject(result);
						
						String localRequestTime = appsHttpResponse.getTime();
						
						// errorMsg and ok are recorded before the timestamp check, so they are set
						// even when msg is not.
						appsHttpResponse.setErrorMsg(jsonObject.optString("errorMsg"));
						boolean isSuccess = jsonObject.optBoolean("isSuccess");
						appsHttpResponse.setOk(isSuccess);
						String timeStamp = jsonObject.optString("timeStamp");
						// If the timestamps differ, ok can stay true while msg stays null.
						if(isSuccess && localRequestTime.equals(timeStamp)){
							// A reply without a "data" object gives null here. The next line then
							// throws, and the catch sets ok false.
							JSONObject data = jsonObject.optJSONObject("data"); 
							appsHttpResponse.setMsg(data.optString("msg"));
						}
					}

				} catch (Exception e) {
					appsHttpResponse.setOk(false);
				}
			}else{
				appsHttpResponse.setOk(false);
			}
		}
	}

	public class CourseAddCommentResponse extends HttpResponse {
		private static final long serialVersionUID = -4462924155676817871L;
		private String msg;

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}
	}
}
