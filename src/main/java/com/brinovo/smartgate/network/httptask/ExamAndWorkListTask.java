/*
 * Fetches a page of a user's exams and assignments, either by status, by status plus a search
 * keyword, or those tied to a lesson. Each public overload forwards to one private request, which
 * builds the parameter table and sends it through SmargateHttpClient with a package that appends
 * the service path to the host. It then stamps the response with the request's time and parses the
 * reply. The list is filled only when the server reports success and echoes the same timeStamp,
 * and an encoding or AppException failure makes request return null.
 */
package com.brinovo.smartgate.network.httptask;

import android.text.TextUtils;

import com.brinovo.smartgate.entity.EntityFactory;
import com.brinovo.smartgate.entity.ExamAndQuestionnaire;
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
 * 考试与作业列表：status 0000 未参加，0001 已参加，0011 搜索；或课程相关的考试与作业
 */
public class ExamAndWorkListTask {

	/**
	 * Service paths appended to the host; the lesson-related list uses its own service and method
	 * name.
	 */
	private static final String EXAM_SERVICE = "/user/mobileservice/ExamService.ashx";
	private static final String LESSON_SERVICE = "/user/mobileservice/lessonservice.ashx";

	/**
	 * 用户的考试列表
	 */
	public ExamAndWorkResponse request(String host, String userUid,
			String status, int pageIndex, int pNum) {
		// Sends no keyword and no lesson ids, so only the user, status and paging go out.
		return request("getUserExamList", EXAM_SERVICE, host, userUid, status,
				null, pageIndex, pNum, null, null);
	}

	/**
	 * 按关键字搜索考试
	 */
	public ExamAndWorkResponse request(String host, String userUid,
			String status, String condition, int pageIndex, int pNum) {
		return request("getUserExamList", EXAM_SERVICE, host, userUid, status,
				condition, pageIndex, pNum, null, null);
	}

	/**
	 * 课程相关的考试与作业
	 */
	public ExamAndWorkResponse request(String host, String userUid,
			int pageIndex, int pNum, String lessonUid, String trainLessonUid) {
		// Status and keyword are null here, so neither is sent.
		return request("getLessonRelativeExamList", LESSON_SERVICE, host,
				userUid, null, null, pageIndex, pNum, lessonUid, trainLessonUid);
	}

	private ExamAndWorkResponse request(String methodName, String targetURL,
			String host, String userUid, String status, String condition,
			int pageIndex, int pNum, String lessonUid, String trainLessonUid) {
		try {
			// Optional values are added only when non-empty or positive, which also keeps nulls
			// out of the Hashtable, since Hashtable rejects null values; for example, pageIndex 0
			// sends no pageIndex parameter at all.
			Hashtable<String, Object> params = new Hashtable<String, Object>(1);
			params.put("methodName", methodName);
			params.put("userUid", URLEncoder.encode(userUid, "utf-8"));
			if (!TextUtils.isEmpty(status)) {
				params.put("status", status);
			}
			if (!TextUtils.isEmpty(condition)) {
				params.put("wd", URLEncoder.encode(condition, "utf-8"));
			}
			if (pageIndex > 0) {
				params.put("pageIndex",
						URLEncoder.encode(String.valueOf(pageIndex), "utf-8"));
			}
			if (pNum > 0) {
				params.put("pNum", URLEncoder.encode(String.valueOf(pNum),
						"utf-8"));
			}
			if (!TextUtils.isEmpty(lessonUid)) {
				params.put("lessonUid", URLEncoder.encode(lessonUid, "utf-8"));
			}
			if (!TextUtils.isEmpty(trainLessonUid)) {
				params.put("trainLessonUid",
						URLEncoder.encode(trainLessonUid, "utf-8"));
			}
			// sPlat and iver are sent on every call with fixed values.
			params.put("sPlat", URLEncoder.encode(String.valueOf(1), "utf-8"));
			params.put("iver", URLEncoder.encode("1.0", "utf-8"));
			AbstractRequestPackage requestPackage = new HttpRequestPackage(targetURL);
			ExamAndWorkResponsePackage responsePackage = new ExamAndWorkResponsePackage();
			ExamAndWorkResponse response = new ExamAndWorkResponse();
			requestPackage.setParams(params);
			SmargateHttpClient.request(requestPackage, responsePackage, host);
			// Must run before parsing, because the parser compares this time with the server's
			// timeStamp; a null time would throw inside the parser and end as not ok.
			response.setTime(requestPackage.getTime());
			responsePackage.getResponseData(response);
			return response;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (AppException e) {
			e.printStackTrace();
		}
		// Reached only after a logged encoding or AppException failure, so callers must check for
		// null.
		return null;
	}

	private class HttpRequestPackage extends AbstractRequestPackage {

		private String targetURL;

		public HttpRequestPackage(String targetURL) {
			super();
			this.targetURL = targetURL;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl(String host) {
			// String.valueOf turns a null host into "null", so a URL is still built; host "H"
			// yields "H/user/mobileservice/ExamService.ashx" for the exam list.
			StringBuilder sb = new StringBuilder(String.valueOf(host));
			sb.append(targetURL);
			return sb.toString();
		}

		@Override
		public int getRequestType() {
			// Type 1 with no body entity, as in the other parameter-only tasks; the submit task
			// returns 2 together with a form entity.
			return 1;
		}
	}

	/**
	 * 响应内容，返回列表 List<ExamAndQuestionnaire>
	 */
	public class ExamAndWorkResponse extends HttpResponse {

		private static final long serialVersionUID = -4462924155676817872L;

		/**
		 * msg and totalPageNum come from the reply's data object, and the list stays null unless
		 * the factory returns one.
		 */
		private String msg;
		private int totalPageNum;
		private List<ExamAndQuestionnaire> examAndQuestionnaires;

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public List<ExamAndQuestionnaire> getExamAndQuestionnaires() {
			return examAndQuestionnaires;
		}

		public void setExamAndQuestionnaires(
				List<ExamAndQuestionnaire> examAndQuestionnaires) {
			this.examAndQuestionnaires = examAndQuestionnaires;
		}

		public int getTotalPageNum() {
			return totalPageNum;
		}

		public void setTotalPageNum(int totalPageNum) {
			this.totalPageNum = totalPageNum;
		}
	}

	private class ExamAndWorkResponsePackage implements
			SmargateResponsePackage<ExamAndWorkResponse> {

		private byte[] data;

		@Override
		public void setContext(byte[] data) {
			this.data = data;
		}

		@Override
		public void getResponseData(ExamAndWorkResponse appsHttpResponse) {
			// Missing or empty bytes, as when setContext was never called, mark the response not
			// ok.
			if (data == null || data.length <= 0) {
				appsHttpResponse.setOk(false);
				return;
			}
			try {
				String result = new String(data);
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					String localRequestTime = appsHttpResponse.getTime();
					appsHttpResponse.setErrorMsg(jsonObject.optString("errorMsg"));
					boolean isSuccess = jsonObject.optBoolean("isSuccess");
					// ok follows isSuccess even when the timestamps differ, and in that case msg,
					// page count and list all stay unset.
					appsHttpResponse.setOk(isSuccess);
					String timeStamp = jsonObject.optString("timeStamp");
					// The echoed timeStamp must equal the request time, which ties the reply to
					// this request.
					if (isSuccess && localRequestTime.equals(timeStamp)) {
						// If data is absent, optJSONObject returns null, the next call throws, and
						// the catch sets ok to false.
						JSONObject jsonData = jsonObject.optJSONObject("data");
						appsHttpResponse.setMsg(jsonData.optString("msg"));
						appsHttpResponse.setTotalPageNum(jsonData.optInt("totalPageNum"));
						List<ExamAndQuestionnaire> examAndQuestionnaires = EntityFactory
								.createUserExamList(jsonData.optJSONArray("inkey"));
						if (examAndQuestionnaires != null) {
							appsHttpResponse.setExamAndQuestionnaires(examAndQuestionnaires);
						}
					}
				}
			} catch (Exception e) {
				// Any parse or null failure overrides ok to false.
				appsHttpResponse.setOk(false);
			}
		}
	}
}
