/*
 * Requests a page of study notes with getStudyNotes through SmargateHttpClient and parses the JSON
 * reply into a CourseNoteResponse. The two short overloads feed the eight-argument request. That
 * method builds the query, sets it on a HttpRequestPackage, stamps the response with the package
 * time and then lets CourseNoteResponsePackage fill it. Note fields are filled only when the reply
 * reports success and its timeStamp equals that time.
 */
package com.brinovo.smartgate.network.httptask;

import android.text.TextUtils;

import com.brinovo.smartgate.entity.CourseNoteBean;
import com.brinovo.smartgate.entity.EntityFactory;
import com.brinovo.smartgate.imagedownload.utils.AbstractRequestPackage;
import com.brinovo.smartgate.imagedownload.utils.AppException;
import com.brinovo.smartgate.imagedownload.utils.SmargateHttpClient;
import com.brinovo.smartgate.imagedownload.utils.SmargateResponsePackage;
import com.brinovo.smartgate.network.HttpResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class CourseNoteTask {

	/**
	 * Paged listing by lesson: courseHash and fileName are null, so they are left out.
	 */
	public CourseNoteResponse request(String url,String userId,String lessonUid,String trainUid,int pageIndex,int pNum){
		return request(url, userId, lessonUid, null, trainUid, pageIndex, pNum, null);
	}
	
	/**
	 * Lookup of one file's notes: pageIndex and pNum are sent as 0, and courseUid is passed in the
	 * courseHash position.
	 */
	public CourseNoteResponse request(String url,String userId,String lessonUid,String courseUid,String trainUid,String fileName){
		return request(url, userId, lessonUid, courseUid, trainUid, 0, 0, fileName);
	}
	
	/**
	 * userId and trainUid are encoded unconditionally, so they must be non-null; the
	 * NullPointerException from URLEncoder is not caught here. Returns null only for encoding
	 * errors or AppException.
	 */
	public CourseNoteResponse request(String url,String userId,String lessonUid,String courseHash,String trainUid,int pageIndex,int pNum,String fileName) {
		try {
			Hashtable<String, Object> params = new Hashtable<String, Object>(1);
			params.put("methodName", "getStudyNotes");
			params.put("userUid", URLEncoder.encode(userId, "utf-8"));
			params.put("pageIndex", URLEncoder.encode(String.valueOf(pageIndex), "utf-8"));
			params.put("pNum", URLEncoder.encode(String.valueOf(pNum), "utf-8"));
			params.put("trainUid", URLEncoder.encode(trainUid, "utf-8"));
			if(!TextUtils.isEmpty(lessonUid)) {
				params.put("lessonUid", URLEncoder.encode(lessonUid, "utf-8"));
			}
			if(!TextUtils.isEmpty(courseHash)) {
				params.put("courseHash", URLEncoder.encode(courseHash, "utf-8"));
			}
			if(!TextUtils.isEmpty(fileName)) {
				params.put("fileName", URLEncoder.encode(fileName, "utf-8"));
			}
			params.put("iver", URLEncoder.encode("1.0", "utf-8"));
			AbstractRequestPackage arp = new HttpRequestPackage();
			SmargateResponsePackage<CourseNoteResponse> arpkg = new CourseNoteResponsePackage();
			CourseNoteResponse response = new CourseNoteResponse();
			
			arp.setParams(params);
			SmargateHttpClient.request(arp, arpkg, url);
			// Must come before getResponseData, which compares this time with the reply's
			// timeStamp.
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
	 * courseNoteBeans, msg and totalPageNum keep their defaults unless the reply succeeded and its
	 * timeStamp matched.
	 */
	public class CourseNoteResponse extends HttpResponse {

		private static final long serialVersionUID = -4462924155676817871L;
		private List<CourseNoteBean> courseNoteBeans;
		private String msg;
		private int totalPageNum;

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public List<CourseNoteBean> getCourseNoteBeans() {
			return courseNoteBeans;
		}

		public void setCourseNoteBeans(List<CourseNoteBean> courseNoteBeans) {
			this.courseNoteBeans = courseNoteBeans;
		}

		public int getTotalPageNum() {
			return totalPageNum;
		}

		public void setTotalPageNum(int totalPageNum) {
			this.totalPageNum = totalPageNum;
		}
	}

	private class CourseNoteResponsePackage implements SmargateResponsePackage<CourseNoteResponse> {

		private byte[] data;

		@Override
		public void setContext(byte[] context) {
			this.data = context;
		}

		@Override
		public void getResponseData(CourseNoteResponse appsHttpResponse) {
			// Empty or null data, and any exception thrown while parsing, set ok to false.
			if (this.data != null && data.length > 0) {
				try {
					String s = new String(this.data);
					if (!TextUtils.isEmpty(s)) {
						JSONObject o = new JSONObject(s);
						String localRequestTime = appsHttpResponse.getTime();
						
						appsHttpResponse.setErrorMsg(o.optString("errorMsg"));
						boolean isSuccess = o.optBoolean("isSuccess");
						appsHttpResponse.setOk(isSuccess);
						String timeStamp = o.optString("timeStamp");
						// ok is set from isSuccess even when the timeStamp check fails; in that
						// case only errorMsg and ok are filled.
						if (isSuccess && localRequestTime.equals(timeStamp)) {
							JSONObject jsonObject = o.optJSONObject("data");
							appsHttpResponse.setMsg(jsonObject.optString("msg"));
							appsHttpResponse.setTotalPageNum(jsonObject.optInt("totalPageNum"));
							// Notes come from the inkey array; a null result from EntityFactory
							// keeps the previous list.
							JSONArray jsonArray = jsonObject.optJSONArray("inkey");
							List<CourseNoteBean> courseNoteBeans = EntityFactory.createCourseNoteBewans(jsonArray);

							if(courseNoteBeans!=null) {
								appsHttpResponse.setCourseNoteBeans(courseNoteBeans);
							}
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
	 * Always targets LessonService.ashx under the caller's base url.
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
