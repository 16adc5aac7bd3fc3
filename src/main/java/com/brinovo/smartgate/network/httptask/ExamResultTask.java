/*
 * Fetches the result of an exam a user has taken: the paper, the score and the user's submitted
 * answers. request sends the ids to the exam service through SmargateHttpClient, stamps the
 * response with the request's time and hands it to the parser. The parser builds the paper and
 * attaches a map of answers keyed by question id. Parsed data is kept only when the server reports
 * success and echoes that time, and encoding or AppException failures make request return null.
 */
package com.brinovo.smartgate.network.httptask;

import android.text.TextUtils;

import com.brinovo.smartgate.entity.EntityFactory;
import com.brinovo.smartgate.entity.ExamOrQnsPaperBean;
import com.brinovo.smartgate.imagedownload.utils.AbstractRequestPackage;
import com.brinovo.smartgate.imagedownload.utils.AppException;
import com.brinovo.smartgate.imagedownload.utils.SmargateHttpClient;
import com.brinovo.smartgate.imagedownload.utils.SmargateResponsePackage;
import com.brinovo.smartgate.network.HttpResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 已参加考试的结果：试卷（标准答案在允许查看时才有）和用户最后一次提交的答案
 */
public class ExamResultTask {

	public ExamResultResponse request(String serviceUrl, String userUid,
			String examUid, String examArrangeUid) {
		try {
			Hashtable<String, Object> params = new Hashtable<String, Object>(1);
			params.put("methodName", "getExamResult");
			params.put("userUid", URLEncoder.encode(userUid, "utf-8"));
			params.put("examUid", URLEncoder.encode(examUid, "utf-8"));
			params.put("examArrangeUid", URLEncoder.encode(examArrangeUid, "utf-8"));
			params.put("iver", URLEncoder.encode("1.0", "utf-8"));
			// Uses the same service path and request type as the paper task; only methodName
			// differs.
			AbstractRequestPackage requestPackage = new HttpRequestPackage();
			ExamResultResponsePackage responsePackage = new ExamResultResponsePackage();
			ExamResultResponse appsHttpResponse = new ExamResultResponse();
			requestPackage.setParams(params);
			SmargateHttpClient.request(requestPackage, responsePackage, serviceUrl);
			// Set before parsing, since the parser compares it with the reply's timeStamp.
			appsHttpResponse.setTime(requestPackage.getTime());
			responsePackage.getResponseData(appsHttpResponse);
			return appsHttpResponse;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (AppException e) {
			e.printStackTrace();
		}
		return null;
	}

	private class HttpRequestPackage extends AbstractRequestPackage {

		public String getUrl(String url) {
			return url + "/user/mobileservice/ExamService.ashx";
		}

		@Override
		public int getRequestType() {
			return 1;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}
	}

	private class ExamResultResponsePackage implements
			SmargateResponsePackage<ExamResultResponse> {
		private byte[] data;

		@Override
		public void setContext(byte[] data) {
			this.data = data;
		}

		@Override
		public void getResponseData(ExamResultResponse appsHttpResponse) {
			if (data == null || data.length <= 0) {
				appsHttpResponse.setOk(false);
				return;
			}
			try {
				String result = new String(data);
				if (TextUtils.isEmpty(result)) {
					// Returns with ok left at its default false.
					return;
				}
				JSONObject jsonObject = new JSONObject(result);
				appsHttpResponse.setErrorMsg(jsonObject.optString("errorMsg"));
				boolean isSuccess = jsonObject.optBoolean("isSuccess");
				appsHttpResponse.setOk(isSuccess);
				// When isSuccess holds but the timestamp differs, ok stays true and no paper,
				// score or message is set.
				if (isSuccess && appsHttpResponse.getTime().equals(jsonObject.optString("timeStamp"))) {
					JSONObject dataObj = jsonObject.optJSONObject("data");
					appsHttpResponse.setMsg(dataObj.optString("msg"));
					// The score is kept as the server's string, or "" when absent.
					appsHttpResponse.setScore(dataObj.optString("score"));
					ExamOrQnsPaperBean paper = EntityFactory.createOnlineExam(dataObj.optJSONArray("inkey"));
					// Maps qid to answer text; a repeated qid keeps its last answer.
					Map<String, String> answerMap = new HashMap<String, String>();
					JSONArray answers = dataObj.optJSONArray("answers");
					// The null check in the loop condition lets a missing answers array skip the
					// loop and leave the map empty.
					for (int i = 0; answers != null && i < answers.length(); i++) {
						JSONObject answer = answers.optJSONObject(i);
						// A non-object element makes answer null, so this throws and the catch
						// marks the response not ok.
						answerMap.put(answer.optString("qid"), answer.optString("a"));
					}
					// If createOnlineExam returned null this throws and ends as not ok, so a
					// stored paper always carries the answer map.
					paper.setUserAnswerMap(answerMap);
					appsHttpResponse.setOnlineExamAndAnswer(paper);
				}
			} catch (Exception e) {
				appsHttpResponse.setOk(false);
			}
		}
	}

	public class ExamResultResponse extends HttpResponse {

		private static final long serialVersionUID = -4462924155676817875L;
		private ExamOrQnsPaperBean eaas;
		private String msg;
		private String score;

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public String getScore() {
			return score;
		}

		public void setScore(String score) {
			this.score = score;
		}

		public ExamOrQnsPaperBean getOnlineExamAndAnswer() {
			return eaas;
		}

		public void setOnlineExamAndAnswer(ExamOrQnsPaperBean eaas) {
			this.eaas = eaas;
		}
	}
}
