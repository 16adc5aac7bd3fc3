/*
 * Saves a study note for a lesson through the LessonService handler under a caller-supplied base
 * URL and parses the reply into a CourseAddNoteResponse. The short overload forwards to the full
 * one with no share flag. The full one builds the parameter table, adds curStudyPos and isShare
 * only when they have text, and sends it through SmargateHttpClient. CourseAddNoteResponsePackage
 * receives the body and fills errorMsg, ok and msg. The request time is set before parsing, since
 * msg is kept only when the reply's timeStamp matches it. Encoding or transport errors return
 * null.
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

public class CourseAddNoteTask {
	/**
	 * Forwards with isShare null, so no isShare parameter is sent.
	 */
	public CourseAddNoteResponse request(String url, String userUid, String lessonUid, String courseHash, String trainUid, String note, String curStudyPos,
			String fileName) {
		return request(url, userUid, lessonUid, courseHash, trainUid, note, curStudyPos, fileName, null);
	}

	/**
	 * 
	 * @param url
	 * @param userUid 用户UID
	 * @param lessonUid 课程ID
	 * @param courseHash 课程哈希值
	 * @param trainUid 培训ID
	 * @param note 笔记内容
	 * @param curStudyPos 当前学习位置
	 * @param fileName 课程名称
	 * @param isShare 是否共享
	 * @return
	 */
	public CourseAddNoteResponse request(String url, String userUid, String lessonUid, String courseHash, String trainUid, String note, String curStudyPos,
			String fileName, String isShare) {
		// userUid, lessonUid, courseHash, trainUid, note and fileName must be non-null, because
		// encode throws NullPointerException on null and that is not caught. curStudyPos and
		// isShare may be null or empty.
		try {
			Hashtable<String, Object> params = new Hashtable<String, Object>(1);
			params.put("methodName", "addStudyNotes");//固定值
			params.put("userUid", URLEncoder.encode(userUid, "utf-8"));//用户UID
			params.put("lessonUid", URLEncoder.encode(lessonUid, "utf-8"));//课程ID
			params.put("courseHash", URLEncoder.encode(courseHash, "utf-8"));//课程哈希值
			params.put("trainUid", URLEncoder.encode(trainUid, "utf-8"));//培训ID
			params.put("note", URLEncoder.encode(note, "utf-8"));//笔记内容
			// TextUtils.isEmpty is true for both null and "", so either value leaves the parameter
			// out.
			if (!TextUtils.isEmpty(curStudyPos)) {
				params.put("curStudyPos", URLEncoder.encode(curStudyPos, "utf-8"));//当前学习位置
			}
			params.put("fileName", URLEncoder.encode(fileName, "utf-8"));//课程文件名称
			// isShare follows the same rule. Omitting it is what lets the short overload pass
			// null.
			if (!TextUtils.isEmpty(isShare)) {
				params.put("isShare", URLEncoder.encode(isShare, "utf-8"));//是否共享
			}
			params.put("iver", URLEncoder.encode("1.0", "utf-8"));
			HttpRequestPackage req = new HttpRequestPackage();
			SmargateResponsePackage rsp = new CourseAddNoteResponsePackage();
			CourseAddNoteResponse appsHttpResponse = new CourseAddNoteResponse();
			req.setParams(params);
			SmargateHttpClient.request(req, rsp, url);
			// Must run before getResponseData, which compares this time with the reply's
			// timeStamp.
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

	private class CourseAddNoteResponsePackage implements SmargateResponsePackage<CourseAddNoteResponse> {
		private byte[] data;

		@Override
		public void setContext(byte[] data) {
			this.data = data;
		}

		@Override
		public void getResponseData(CourseAddNoteResponse appsHttpResponse) {
			
			if(null!=data && data.length > 0){
				try {
					
					String result = new String(data);
					if(!TextUtils.isEmpty(result)){
						JSONObject jsonObject = new JSONObject(result);
						
						String localRequestTime = appsHttpResponse.getTime();
						
						appsHttpResponse.setErrorMsg(jsonObject.optString("errorMsg"));
						boolean isSuccess = jsonObject.optBoolean("isSuccess");
						// ok is set from isSuccess before the timestamp check. If the times
						// differ, ok stays true and msg stays null.
						appsHttpResponse.setOk(isSuccess);
						String timeStamp = jsonObject.optString("timeStamp");
						if(isSuccess && localRequestTime.equals(timeStamp)){
							// With no "data" object this is null, the next call throws, and the
							// catch sets ok false.
							JSONObject data = jsonObject.optJSONObject("data"); 
							appsHttpResponse.setMsg(data.optString("msg"));
						}
					}

				} catch (Exception e) {
					appsHttpResponse.setOk(false);
				}
			}else{
				// A null or empty body marks the reply as failed.
				appsHttpResponse.setOk(false);
			}
		}
	}

	public class CourseAddNoteResponse extends HttpResponse {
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
