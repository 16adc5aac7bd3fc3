/*
 * Fetches a student's lesson folders from the lesson web service and parses them into a list of
 * CourseFolderBean. The request overloads build URL-encoded parameters and run them through
 * SmargateHttpClient with a request package and a response package. They stamp the response with
 * the request package's time before parsing, since the parser accepts data only when its timeStamp
 * matches that time. An encoding failure or AppException yields null.
 */
package com.brinovo.smartgate.network.httptask;

import android.text.TextUtils;
import android.util.Log;

import com.brinovo.smartgate.entity.CourseFolderBean;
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

/**
 * 获取学生课程文件夹
 *
 */
public class CourseFolderTask1 {

	/**
	 * Sends no status or type filter, because the full overload skips these empty strings in its
	 * isEmpty checks.
	 */
	public CourseFolderResponse request(String url, String userUid, String folderUid) {
		return request(url, userUid, folderUid, "", "");
	}

	public CourseFolderResponse request(String url, String userUid, String folderUid, String status, String type) {
		try {
			Hashtable<String, Object> param = new Hashtable<String, Object>(1);
			param.put("methodName", "getLessonSortVer2");
			param.put("userUid", URLEncoder.encode(userUid, "utf-8"));
			// The optional type, folderUid and status parameters are added only when non-empty, so
			// null and an empty string both leave the parameter out; sPlat is sent as 1 on every
			// call.
			if (!TextUtils.isEmpty(type)) {
				param.put("type", URLEncoder.encode(type, "utf-8"));
			}
			if (!TextUtils.isEmpty(folderUid)) {
				param.put("folderUid", URLEncoder.encode(folderUid, "utf-8"));
			}
			param.put("sPlat", URLEncoder.encode(String.valueOf(1), "utf-8"));
			param.put("iver", URLEncoder.encode("1.0", "utf-8"));
			if (!TextUtils.isEmpty(status)) {
				param.put("status", URLEncoder.encode(status, "utf-8"));
			}
			HttpRequestPackage requestPackage = new HttpRequestPackage();
			SmargateResponsePackage<CourseFolderResponse> responsePackage = new CourseFolderResponsePackage();
			CourseFolderResponse response = new CourseFolderResponse();
			requestPackage.setParams(param);
			SmargateHttpClient.request(requestPackage, responsePackage, url);
			// This must precede getResponseData, which rejects payloads whose timeStamp differs
			// from this request time.
			response.setTime(requestPackage.getTime());
			responsePackage.getResponseData(response);
			return response;
		} catch (AppException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	private class HttpRequestPackage extends AbstractRequestPackage {
		private String baseUrl;

		/**
		 * Selects AHLessonService.ashx instead of LessonService.ashx; the boolean argument's value
		 * is not read.
		 */
		private HttpRequestPackage(boolean status) {
			baseUrl = "/user/mobileservice/AHLessonService.ashx";
		}

		/**
		 * The constructor request uses, pointing at LessonService.ashx.
		 */
		private HttpRequestPackage() {
			baseUrl = "/user/mobileservice/LessonService.ashx";
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl(String url) {
			// This is plain string concatenation, so a base url that already ends in a slash
			// produces a double slash before user.
			url += baseUrl;
			return url;
		}

		@Override
		public int getRequestType() {
			return 1;
		}

	}

	private class CourseFolderResponsePackage implements
			SmargateResponsePackage<CourseFolderResponse> {

		private byte[] data;

		@Override
		public void setContext(byte[] context) {
			data = context;
		}

		@Override
		public void getResponseData(CourseFolderResponse response) {
			if (data == null || data.length <= 0) {
				response.setOk(false);
				return;
			}
			try {
				String response_content = new String(data);
				// Logs the whole raw body at debug level, even when it is later rejected.
				Log.d("CourseFolderTask1", "result = " + response_content);
				if (TextUtils.isEmpty(response_content)) {
					return;
				}
				JSONObject json = new JSONObject(response_content);
				String requestTime = response.getTime();
				response.setErrorMsg(json.optString("errorMsg"));
				boolean isSuccess = json.optBoolean("isSuccess");
				response.setOk(isSuccess);
				String timeStamp = json.optString("timeStamp");
				// Folder data is read only when isSuccess is true and the timeStamp equals the
				// request time; otherwise ok mirrors isSuccess and the list stays null. A missing
				// data object throws, and the catch sets ok to false.
				if (isSuccess && requestTime.equals(timeStamp)) {
					JSONObject data = json
							.optJSONObject("data");
					response.setMsg(data.optString("msg"));
					List<CourseFolderBean> courseFolderBeans = EntityFactory
							.createCourseFolder(data
									.optJSONArray("inkey"));
					// A null list from the factory leaves courseFolderBeans unset rather than
					// clearing it.
					if (courseFolderBeans != null) {
						response.setCourseFolderBeans(courseFolderBeans);
					}
				}
			} catch (Exception e) {
				response.setOk(false);
			}

		}
	}

	public class CourseFolderResponse extends HttpResponse {

		private static final long serialVersionUID = -4462924155676817871L;
		private String msg;
		/**
		 * Null until a successful, time-matched reply yields a non-null parsed list.
		 */
		private List<CourseFolderBean> courseFolderBeans;

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public List<CourseFolderBean> getCourseFolderBeans() {
			return courseFolderBeans;
		}

		public void setCourseFolderBeans(List<CourseFolderBean> courseFolderBeans) {
			this.courseFolderBeans = courseFolderBeans;
		}
	}
}
