/*
 * Fetches one page of answers to a lesson question from the lesson web service and parses them
 * into a CourseFAQDetailResponse. request builds URL-encoded parameters and hands them, with a
 * request package and a response package, to SmargateHttpClient. It then copies the request
 * package's time into the response before asking the response package to fill it, because parsing
 * compares that time with the server's timeStamp. An encoding failure or AppException makes
 * request return null instead of a response.
 */
package com.brinovo.smartgate.network.httptask;

import android.text.TextUtils;

import com.brinovo.smartgate.entity.CourseFAQDetailBean;
import com.brinovo.smartgate.entity.EntityFactory;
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

public class CourseFAQAnswerTask {

	/**
	 * pageIndex and pageSize go out as the pageIndex and pNum parameters. The answers come back
	 * inside the returned response, or the result is null when an exception is caught.
	 */
	public CourseFAQDetailResponse request(String url, String userUid, String lessonQuestionUid,
			int pageIndex, int pageSize) {
		try {
			Hashtable<String, Object> param = new Hashtable<String, Object>(1);
			param.put("methodName", "getLessonQuestionAnswerList");
			param.put("userUid", URLEncoder.encode(userUid, "utf-8"));
			param.put("pageIndex", URLEncoder.encode(String.valueOf(pageIndex), "utf-8"));
			param.put("pNum", URLEncoder.encode(String.valueOf(pageSize), "utf-8"));
			param.put("lessonQuestionUid", URLEncoder.encode(lessonQuestionUid, "utf-8"));
			param.put("iver", URLEncoder.encode("1.0", "utf-8"));
			HttpRequestPackage requestPackage = new HttpRequestPackage();
			SmargateResponsePackage<CourseFAQDetailResponse> responsePackage = new CourseFAQDetailResponsePackage();
			CourseFAQDetailResponse response = new CourseFAQDetailResponse();
			requestPackage.setParams(param);
			SmargateHttpClient.request(requestPackage, responsePackage, url);
			// This must run before getResponseData: the parser reads this time and accepts the
			// payload only when its timeStamp equals it.
			response.setTime(requestPackage.getTime());
			responsePackage.getResponseData(response);
			return response;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (AppException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Targets LessonService.ashx appended to the caller's base url, with no POST entity and
	 * request type 1.
	 */
	private class HttpRequestPackage extends AbstractRequestPackage {

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl(String url) {
			url += "/user/mobileservice/LessonService.ashx";
			return url;
		}

		@Override
		public int getRequestType() {
			return 1;
		}

	}

	private class CourseFAQDetailResponsePackage implements
			SmargateResponsePackage<CourseFAQDetailResponse> {

		private byte[] data;

		@Override
		public void setContext(byte[] context) {
			data = context;
		}

		@Override
		public void getResponseData(CourseFAQDetailResponse response) {
			// A missing or zero-length body marks failure. An empty decoded string below returns
			// early and leaves ok as it was.
			if (data == null || data.length <= 0) {
				response.setOk(false);
				return;
			}
			try {
				String response_content = new String(data);
				if (TextUtils.isEmpty(response_content)) {
					return;
				}
				JSONObject json = new JSONObject(response_content);
				String requestTime = response.getTime();
				response.setErrorMsg(json.optString("errorMsg"));
				boolean isSuccess = json.optBoolean("isSuccess");
				response.setOk(isSuccess);
				String timeStamp = json.optString("timeStamp");
				// When the stamps differ, ok keeps the server's isSuccess but msg, totalPageNum
				// and courseFAQ stay unset, so ok being true does not prove data was filled. A
				// missing data object throws on the next line, and the catch sets ok to false.
				if (isSuccess && requestTime.equals(timeStamp)) {
					JSONObject data = json
							.optJSONObject("data");
					response.setMsg(data.optString("msg"));
					response.setTotalPageNum(data.optInt("totalPageNum"));
					CourseFAQDetailBean courseFaqAnswers = EntityFactory
							.createCourseFAQAnswers(data
									.optJSONArray("inkey"));
					// A null result from the factory leaves courseFAQ as it was, which is null on
					// a fresh response.
					if (courseFaqAnswers != null) {
						response.setCourseFAQ(courseFaqAnswers);
					}
				}
			} catch (Exception e) {
				response.setOk(false);
			}

		}
	}

	public class CourseFAQDetailResponse extends HttpResponse {

		private static final long serialVersionUID = -4462924155676817871L;
		private String msg;
		private CourseFAQDetailBean courseFAQ;
		private int totalPageNum;

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public CourseFAQDetailBean getCourseFAQ() {
			return courseFAQ;
		}

		public void setCourseFAQ(CourseFAQDetailBean courseFAQ) {
			this.courseFAQ = courseFAQ;
		}

		public int getTotalPageNum() {
			return totalPageNum;
		}

		public void setTotalPageNum(int totalPageNum) {
			this.totalPageNum = totalPageNum;
		}
	}
}
