/*
 * Requests the courseware list for a user, lesson and training from the lesson service and parses
 * it into CoursewareBean objects plus a message. request UTF-8 encodes each id and sends the
 * request through SmargateHttpClient. It then copies the request time to the response and parses
 * the reply. Building the parameters sits inside the try, so an encoding failure and an
 * AppException both print a stack trace and give null. When parsing, ok simply follows isSuccess;
 * the timestamp check only decides whether msg and the list are filled.
 */
package com.brinovo.smartgate.network.httptask;

import android.text.TextUtils;

import com.brinovo.smartgate.entity.CoursewareBean;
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
import org.json.JSONObject;

public class GetCoursewareTask {

	public CoursewareResponse request(String serviceUrl, String userUid,
			String lessonUid, String trainUid) {
		try {
			Hashtable<String, Object> hashTable = new Hashtable<String, Object>(
					1);
			hashTable.put("methodName", "getCoursewares");
			hashTable.put("userUid", URLEncoder.encode(userUid, "utf-8"));
			hashTable.put("lessonUid", URLEncoder.encode(lessonUid, "utf-8"));
			hashTable.put("trainUid", URLEncoder.encode(trainUid, "utf-8"));
			hashTable.put("iver", URLEncoder.encode("1.0", "utf-8"));

			HttpRequestPackage request = new HttpRequestPackage();
			SmargateResponsePackage response = new CoursewareResponsePackage();
			CoursewareResponse appsHttpResponse = new CoursewareResponse();
			request.setParams(hashTable);
			SmargateHttpClient.request(request, response, serviceUrl);
			appsHttpResponse.setTime(request.getTime());
			response.getResponseData(appsHttpResponse);
			// The method returns from inside the try, so the null at the end is reached only
			// through the catch blocks.
			return appsHttpResponse;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (AppException e) {
			e.printStackTrace();
		}
		return null;
	}

	public class CoursewareResponse extends HttpResponse {

		private static final long serialVersionUID = -4462924155676817871L;

		/**
		 * No initial value, so getCoursewareBeans returns null until a non-null list is parsed.
		 */
		private List<CoursewareBean> coursewareBeans;

		private String msg;

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public List<CoursewareBean> getCoursewareBeans() {
			return coursewareBeans;
		}

		public void setCoursewareBean(List<CoursewareBean> coursewareBeans) {
			this.coursewareBeans = coursewareBeans;
		}
	}

	private class HttpRequestPackage extends AbstractRequestPackage {

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl(String serviceUrl) {
			return serviceUrl + "/user/mobileservice/LessonService.ashx";
		}

		@Override
		public int getRequestType() {
			return 1;
		}
	}

	/**
	 * 
	 * 解析返回内容，取得课件列表。
	 */
	private class CoursewareResponsePackage implements
			SmargateResponsePackage<CoursewareResponse> {

		private byte[] data;

		@Override
		public void setContext(byte[] data) {
			this.data = data;
		}

		@Override
		public void getResponseData(CoursewareResponse appsHttpResponse) {
			if (data != null && data.length > 0) {
				try {
					String result = new String(data);
					if (!TextUtils.isEmpty(result)) {
						JSONObject jsonObject = new JSONObject(result);
						String localRequestTime = appsHttpResponse.getTime();
						// errorMsg is recorded before any success check, so it is kept even when
						// isSuccess is false; a missing key gives an empty string.
						appsHttpResponse.setErrorMsg(jsonObject
								.optString("errorMsg"));
						boolean isSuccess = jsonObject
								.optBoolean("isSuccess");
						// ok is set from isSuccess before the timestamp is compared. A successful
						// reply with a stale timestamp therefore still reports ok with no list.
						appsHttpResponse.setOk(isSuccess);
						String timeStamp = jsonObject.optString("timeStamp");
						if (isSuccess && localRequestTime.equals(timeStamp)) {
							// optJSONObject returns null when data is missing, and the optString
							// call on it then throws NullPointerException. That is caught below as
							// ok false.
							JSONObject jsonData = jsonObject
									.optJSONObject("data");
							appsHttpResponse.setMsg(jsonData
									.optString("msg"));
							List<CoursewareBean> coursewareBeans = EntityFactory
									.createCourseware(jsonData.optJSONObject("inkey"));
							// A null list from the factory leaves the field as it was, which is
							// null on a fresh response.
							if (coursewareBeans != null) {
								appsHttpResponse.setCoursewareBean(coursewareBeans);
							}
						}
					}
				} catch (Exception e) {
					// Any parse failure forces ok to false, even after it was set true above.
					appsHttpResponse.setOk(false);
				}
			} else {
				appsHttpResponse.setOk(false);
			}
		}
	}
}
