/*
 * Submits a user's answer to a lesson question through the LessonService handler under a
 * caller-supplied base URL and reads back a CourseAddFAQAnswerResponse. request encodes the user,
 * question and answer as UTF-8 and sends them through SmargateHttpClient. The client fills
 * CourseAddFAQAnswerResponsePackage with the body, and its parser records errorMsg, ok and msg.
 * The request time is set on the response before parsing, because msg is accepted only when the
 * reply's timeStamp matches it. An UnsupportedEncodingException or AppException yields null after
 * a stack trace.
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

public class CourseAddFAQAnswerTask {

	/**
	 * 
	 * @param url 服务地址
	 * @param userUid 用户UID
	 * @param lessonQuestionUid 问题ID
	 * @param answerCon 答案内容
	 * @return
	 */
	public CourseAddFAQAnswerResponse request(String url, String userUid, String lessonQuestionUid, String answerCon) {
		// userUid, lessonQuestionUid and answerCon must be non-null. Encoding null throws
		// NullPointerException, which is not caught here.
		try {
			Hashtable<String, Object> params = new Hashtable<String, Object>(1);
			params.put("methodName", "answerLessonQuestion");//固定值
			params.put("userUid", URLEncoder.encode(userUid, "utf-8"));//用户UID
			params.put("lessonQuestionUid", URLEncoder.encode(lessonQuestionUid, "utf-8"));//问题ID
			params.put("answerCon", URLEncoder.encode(answerCon, "utf-8"));//答案内容
			params.put("iver", URLEncoder.encode("1.0", "utf-8"));
			HttpRequestPackage req = new HttpRequestPackage();
			SmargateResponsePackage rsp = new CourseAddFAQAnswerResponsePackage();
			CourseAddFAQAnswerResponse appsHttpResponse = new CourseAddFAQAnswerResponse();
			req.setParams(params);
			SmargateHttpClient.request(req, rsp, url);
			// Must precede getResponseData, which reads this value for the timestamp check.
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
			// Same handler path as the other lesson tasks, appended to the caller's base URL.
			return url + "/user/mobileservice/LessonService.ashx";
		}

		@Override
		public int getRequestType() {
			return 1;
		}
	}

	private class CourseAddFAQAnswerResponsePackage implements SmargateResponsePackage<CourseAddFAQAnswerResponse> {
		private byte[] data;

		@Override
		public void setContext(byte[] data) {
			this.data = data;
		}

		@Override
		public void getResponseData(CourseAddFAQAnswerResponse appsHttpResponse) {
			
			// A null or zero-length body marks the reply as failed without parsing.
			if(null!=data && data.length > 0){
				try {
					
					String result = new String(data);
					if(!TextUtils.isEmpty(result)){
						JSONObject jsonObject = new JSONObject(result);
						
						String localRequestTime = appsHttpResponse.getTime();
						
						appsHttpResponse.setErrorMsg(jsonObject.optString("errorMsg"));
						boolean isSuccess = jsonObject.optBoolean("isSuccess");
						// ok mirrors isSuccess even when the timestamp check below fails, and in
						// that case msg is left null.
						appsHttpResponse.setOk(isSuccess);
						String timeStamp = jsonObject.optString("timeStamp");
						if(isSuccess && localRequestTime.equals(timeStamp)){
							// Returns null if "data" is absent. The call below then throws, and
							// the catch sets ok false.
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

	public class CourseAddFAQAnswerResponse extends HttpResponse {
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
