/*
 * Posts a question tied to a point in a lesson file to the LessonService handler under a
 * caller-supplied base URL and parses the reply into a CourseAddFAQQuestionResponse. request
 * URL-encodes the user, lesson, course hash, file name, study position and question text as UTF-8.
 * It then sends them through SmargateHttpClient with an HttpRequestPackage that supplies the path.
 * CourseAddFAQQuestionResponsePackage receives the body and fills errorMsg, ok and msg. The
 * request time must be on the response before parsing, since msg is read only when the reply's
 * timeStamp equals it. Failures in encoding or transport return null.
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

public class CourseAddFAQQuestionTask {

	/**
	 * 
	 * @param url 服务地址
	 * @param userUid 用户UID
	 * @param lessonUid 课程ID
	 * @param courseHash 课程哈希值
	 * @param fileName 课程文件名
	 * @param curStudyPos 课程所在点
	 * @param questionCon 问题内容
	 * @return
	 */
	public CourseAddFAQQuestionResponse request(String url, String userUid, String lessonUid, String courseHash, String fileName, String curStudyPos, String questionCon) {
		// None of the six string arguments may be null. Encoding null throws NullPointerException,
		// which escapes both catches.
		try {
			Hashtable<String, Object> params = new Hashtable<String, Object>(1);
			params.put("methodName", "addLessonQuestion");//固定值
			params.put("userUid", URLEncoder.encode(userUid, "utf-8"));//用户UID
			params.put("lessonUid", URLEncoder.encode(lessonUid, "utf-8"));//课程ID
			params.put("courseHash", URLEncoder.encode(courseHash, "utf-8"));//课程哈希值
			params.put("fileName", URLEncoder.encode(fileName, "utf-8"));//课程文件名
			// curStudyPos is sent as text, so the caller decides its format.
			params.put("curStudyPos", URLEncoder.encode(curStudyPos, "utf-8"));//课程所在点
			params.put("questionCon", URLEncoder.encode(questionCon, "utf-8"));//问题内容
			params.put("iver", URLEncoder.encode("1.0", "utf-8"));
			HttpRequestPackage req = new HttpRequestPackage();
			SmargateResponsePackage rsp = new CourseAddFAQQuestionResponsePackage();
			CourseAddFAQQuestionResponse appsHttpResponse = new CourseAddFAQQuestionResponse();
			req.setParams(params);
			SmargateHttpClient.request(req, rsp, url);
			// The parser needs this time to match against the reply's timeStamp, so it is set
			// before getResponseData.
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

	private class CourseAddFAQQuestionResponsePackage implements SmargateResponsePackage<CourseAddFAQQuestionResponse> {
		private byte[] data;

		@Override
		public void setContext(byte[] data) {
			this.data = data;
		}

		@Override
		public void getResponseData(CourseAddFAQQuestionResponse appsHttpResponse) {
			
			// An empty body leaves errorMsg and msg unset and ok false.
			if(null!=data && data.length > 0){
				try {
					
					String result = new String(data);
					if(!TextUtils.isEmpty(result)){
						JSONObject jsonObject = new JSONObject(result);
						
						String localRequestTime = appsHttpResponse.getTime();
						
						appsHttpResponse.setErrorMsg(jsonObject.optString("errorMsg"));
						boolean isSuccess = jsonObject.optBoolean("isSuccess");
						// ok reflects isSuccess before the timestamp check, so a mismatch gives ok
						// true with msg null.
						appsHttpResponse.setOk(isSuccess);
						String timeStamp = jsonObject.optString("timeStamp");
						if(isSuccess && localRequestTime.equals(timeStamp)){
							// A missing "data" object yields null here, the next line throws, and
							// the catch resets ok to false.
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

	public class CourseAddFAQQuestionResponse extends HttpResponse {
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
