/*
 * Builds a getUserLessonList query for a page of a user's lessons, sends it through
 * SmargateHttpClient and parses the JSON reply into a CourseListResponse. The four short request
 * overloads set the filters they lack to null and delegate to the nine-argument request. That
 * method puts the parameters on a HttpRequestPackage, copies the package time onto a new response
 * and then has CourseListResponsePackage parse the reply. The course list is filled only when the
 * reply's timeStamp equals that time.
 */
package com.brinovo.smartgate.network.httptask;

import android.text.TextUtils;
import android.util.Log;

import com.brinovo.smartgate.entity.CourseBean;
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

public class CourseListTask {
	
	/**
	 * Filters by lesson ids and type; status, WD and foldUid become null, so they are left out of
	 * the query.
	 */
	public CourseListResponse request(String url,String userUid,int pageIndex,int pNum,String lessonUids,String type) {
		return request(url, userUid, null, pageIndex, pNum, lessonUids, type, null, null);
	}
	
	/**
	 * Same as the lesson filter overload plus WD, which is sent only when non-empty.
	 */
	public CourseListResponse request(String url,String userUid,int pageIndex,int pNum,String lessonUids,String type,String 
			WD) {
		return request(url, userUid, null, pageIndex, pNum, lessonUids, type, WD, null);
	}

	/**
	 * Status-only listing: lessonUids, type, WD and foldUid are null, so the query carries status
	 * and the fixed fields.
	 */
	public CourseListResponse request(String url, String userUid,String status, int pageIndex, int pNum) {
		return request(url, userUid, status, pageIndex, pNum, null, null,null,null);
	}

	public CourseListResponse request(String url, String userUid,String status, int pageIndex, int pNum,String WD) {
		return request(url, userUid, status, pageIndex, pNum, null, null,WD,null);
	}
	
	/**
	 * userUid must be non-null, since URLEncoder throws NullPointerException and that is not
	 * caught here. Optional filters are skipped when null or empty. Returns null when encoding
	 * fails or the client throws AppException; otherwise it returns a response whose ok flag shows
	 * whether parsing succeeded.
	 */
	public CourseListResponse request(String url, String userUid,String status, int pageIndex, int pNum,String lessonUids,String type,String WD,String foldUid) {
		try {
			Hashtable<String, Object> params = new Hashtable<String, Object>(1);
			params.put("methodName", "getUserLessonList");
			params.put("userUid", URLEncoder.encode(userUid, "utf-8"));
			params.put("pageIndex", URLEncoder.encode(String.valueOf(pageIndex), "utf-8"));
			params.put("pNum", URLEncoder.encode(String.valueOf(pNum), "utf-8"));
			if(!TextUtils.isEmpty(lessonUids)) {
				params.put("lessonUids", URLEncoder.encode(lessonUids, "utf-8"));
			}
			if(!TextUtils.isEmpty(WD)) {
				params.put("WD", URLEncoder.encode(WD, "utf-8"));
			}
			if(!TextUtils.isEmpty(type)) {
				params.put("type", URLEncoder.encode(type, "utf-8"));
			}
			if(!TextUtils.isEmpty(status)) {
				params.put("status", status);
			}
			// sPlat and iver are sent with fixed values on every call.
			params.put("sPlat",URLEncoder.encode(String.valueOf(1), "utf-8"));
			params.put("iver", URLEncoder.encode("1.0", "utf-8"));
			if(!TextUtils.isEmpty(foldUid)) {
				params.put("foldUid", URLEncoder.encode(foldUid, "utf-8"));
			}
			AbstractRequestPackage arp = new HttpRequestPackage();
			SmargateResponsePackage<CourseListResponse> arpkg = new CourseListResponsePackage();
			CourseListResponse response = new CourseListResponse();
			
			arp.setParams(params);
			SmargateHttpClient.request(arp, arpkg, url);
			// The time must be copied before parsing, because getResponseData compares it with the
			// server's timeStamp.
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
	 * Result of one listing call. msg, totalPageNum and courseBeans are set only when the reply
	 * succeeded and echoed the request time, so courseBeans stays null otherwise.
	 */
	public class CourseListResponse extends HttpResponse {

		private static final long serialVersionUID = -4462924155676817871L;
		private List<CourseBean> courseBeans;
		private String msg;
		private int totalPageNum;

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public List<CourseBean> getCourseBeans() {
			return courseBeans;
		}

		public void setCourseBeans(List<CourseBean> courseBeans) {
			this.courseBeans = courseBeans;
		}

		public int getTotalPageNum() {
			return totalPageNum;
		}

		public void setTotalPageNum(int totalPageNum) {
			this.totalPageNum = totalPageNum;
		}
	}

	/**
	 * Holds the raw reply bytes passed in through setContext and turns them into fields of a
	 * CourseListResponse.
	 */
	private class CourseListResponsePackage implements SmargateResponsePackage<CourseListResponse> {

		private byte[] data;

		@Override
		public void setContext(byte[] context) {
			this.data = context;
		}

		@Override
		public void getResponseData(CourseListResponse appsHttpResponse) {
			// Null or zero-length data, and any exception thrown while parsing, mark the response
			// not ok.
			if (this.data != null && data.length > 0) {
				try {
					// The bytes are decoded with the platform default charset.
					String s = new String(this.data);
					Log.d("NetHelper", s);
					if (!TextUtils.isEmpty(s)) {
						JSONObject o = new JSONObject(s);
						String localRequestTime = appsHttpResponse.getTime();

						appsHttpResponse.setErrorMsg(o.optString("errorMsg"));
						boolean isSuccess = o.optBoolean("isSuccess");
						appsHttpResponse.setOk(isSuccess);
						String timeStamp = o.optString("timeStamp");
						// A reply whose timeStamp differs from the local request time is not used.
						// ok still follows isSuccess, but no data fields are filled.
						if (isSuccess && localRequestTime.equals(timeStamp)) {
							JSONObject jsonObject = o.optJSONObject("data");
							appsHttpResponse.setMsg(jsonObject.optString("msg"));
							appsHttpResponse.setTotalPageNum(jsonObject.optInt("totalPageNum"));
							// Courses are read from the array under the inkey key; a null list
							// from EntityFactory leaves courseBeans as it was.
							JSONArray jsonArray = jsonObject.optJSONArray("inkey");
							List<CourseBean> courseBeans = EntityFactory.createCourseList(jsonArray);
							if(courseBeans!=null){
								appsHttpResponse.setCourseBeans(courseBeans);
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
	 * Supplies the endpoint path that is appended to the caller's base url; the no-argument
	 * constructor, which request uses, selects LessonService.ashx.
	 */
	private class HttpRequestPackage extends AbstractRequestPackage {

		private String baseUrl;

		private HttpRequestPackage(boolean isNew) {
			this.baseUrl = "/user/mobileservice/AHLessonService.ashx";
		}

		private HttpRequestPackage() {
			this.baseUrl = "/user/mobileservice/LessonService.ashx";
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl(String urlTop) {
			// String.valueOf turns a null urlTop into the text null before the path is appended.
			return new StringBuilder(String.valueOf(urlTop)).append(baseUrl).toString();
		}

		@Override
		public int getRequestType() {
			return 1;
		}

	}
	
}
