/*
 * Loads a finished questionnaire together with the user's submitted answers from the questionnaire
 * service. request encodes the parameters as UTF-8, sends them through SmargateHttpClient, copies
 * the request time into the response and lets the response package parse the reply. An encoding
 * failure or an AppException is printed and gives null. The parser builds the paper through
 * EntityFactory from data.inkey and attaches a map from question id to answer, built from
 * data.answers.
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
 * 已参加问卷的结果：问卷内容和用户提交的答案
 */
public class QuestionnaireResultTask {

	/**
	 * userUid and quesnaireUid must be non-null; encoding a null throws NullPointerException,
	 * which neither catch handles.
	 */
	public QuestionnaireResultResponse request(String url, String userUid, String quesnaireUid) {
		try {
			Hashtable<String, Object> params = new Hashtable<String, Object>(1);
			params.put("methodName", "GetQuesnaireResult");
			params.put("userUid", URLEncoder.encode(userUid, "utf-8"));
			params.put("quesnaireUid", URLEncoder.encode(quesnaireUid, "utf-8"));
			params.put("iver", URLEncoder.encode("1.0", "utf-8"));
			AbstractRequestPackage requestPackage = new HttpRequestPackage();
			QuestionnaireResultResponsePackage responsePackage = new QuestionnaireResultResponsePackage();
			QuestionnaireResultResponse appsHttpResponse = new QuestionnaireResultResponse();
			requestPackage.setParams(params);
			SmargateHttpClient.request(requestPackage, responsePackage, url);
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
			return url + "/user/mobileservice/QnsService.ashx";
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

	private class QuestionnaireResultResponsePackage implements
			SmargateResponsePackage<QuestionnaireResultResponse> {
		private byte[] data;

		@Override
		public void setContext(byte[] data) {
			this.data = data;
		}

		@Override
		public void getResponseData(QuestionnaireResultResponse appsHttpResponse) {
			if (data == null || data.length <= 0) {
				appsHttpResponse.setOk(false);
				return;
			}
			try {
				String result = new String(data);
				// Unlike the empty-data branch above, this return leaves ok as it was.
				if (TextUtils.isEmpty(result)) {
					return;
				}
				JSONObject jsonObject = new JSONObject(result);
				appsHttpResponse.setErrorMsg(jsonObject.optString("errorMsg"));
				boolean isSuccess = jsonObject.optBoolean("isSuccess");
				// ok mirrors isSuccess alone. Title, submit time and paper are filled only when
				// the timeStamp also matches, so ok can be true while getPaper returns null.
				appsHttpResponse.setOk(isSuccess);
				if (isSuccess && appsHttpResponse.getTime().equals(jsonObject.optString("timeStamp"))) {
					// A missing data object gives null here; the next line's dereference then
					// throws into the catch, which resets ok to false.
					JSONObject dataObj = jsonObject.optJSONObject("data");
					appsHttpResponse.setTitle(dataObj.optString("title"));
					appsHttpResponse.setSubmitTime(dataObj.optString("submit_time"));
					ExamOrQnsPaperBean paper = EntityFactory.createQuesnaireInfo(dataObj.optJSONArray("inkey"));
					Map<String, String> answerMap = new HashMap<String, String>();
					JSONArray answers = dataObj.optJSONArray("answers");
					// A missing answers array leaves the map empty. For a repeated qid the later
					// entry wins, e.g. [{"qid":"q1","a":"A"},{"qid":"q1","a":"C"}] yields {q1=C}.
					for (int i = 0; answers != null && i < answers.length(); i++) {
						JSONObject answer = answers.optJSONObject(i);
						answerMap.put(answer.optString("qid"), answer.optString("a"));
					}
					// A null paper makes this call throw into the catch, setting ok false.
					paper.setUserAnswerMap(answerMap);
					appsHttpResponse.setPaper(paper);
				}
			} catch (Exception e) {
				appsHttpResponse.setOk(false);
			}
		}
	}

	public class QuestionnaireResultResponse extends HttpResponse {

		private static final long serialVersionUID = -4462924155676817877L;
		private ExamOrQnsPaperBean paper;
		private String title;
		private String submitTime;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getSubmitTime() {
			return submitTime;
		}

		public void setSubmitTime(String submitTime) {
			this.submitTime = submitTime;
		}

		public ExamOrQnsPaperBean getPaper() {
			return paper;
		}

		public void setPaper(ExamOrQnsPaperBean paper) {
			this.paper = paper;
		}
	}
}
