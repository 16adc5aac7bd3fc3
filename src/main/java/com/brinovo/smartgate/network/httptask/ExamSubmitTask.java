/*
 * Submits a user's exam answers as a signed form POST to the exam service. request gathers the
 * fields in a TreeMap with reversed key order and sends each one as a form pair. It signs the
 * request with SHA1 over the values joined in that order plus a fixed suffix. The locally
 * generated timeStamp goes into both the signature and the response, and the parser accepts the
 * server's message only when the echoed timeStamp matches it. Encoding or AppException failures
 * return null.
 */
package com.brinovo.smartgate.network.httptask;

import android.text.TextUtils;

import com.brinovo.smartgate.VApplication;
import com.brinovo.smartgate.imagedownload.utils.AbstractRequestPackage;
import com.brinovo.smartgate.imagedownload.utils.AppException;
import com.brinovo.smartgate.imagedownload.utils.SmargateHttpClient;
import com.brinovo.smartgate.imagedownload.utils.SmargateResponsePackage;
import com.brinovo.smartgate.network.HttpResponse;
import com.brinovo.smartgate.utils.RandomUtils;
import com.brinovo.smartgate.utils.STextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 提交试卷任务（答案可能很长，用POST）
 */
public class ExamSubmitTask {

	public ExamSubmitResponse request(String serviceUrl, String userUid,
			String paperExamInfo, String userAnswer, String examArrangeUid,
			String paperTypeCode, String gradeUid) {
		try {
			// Current milliseconds; this value is sent, signed and later compared with the
			// server's echo.
			String timeStamp = String.valueOf(System.currentTimeMillis());
			// The reversed comparator sorts keys descending: userUid, userAnswer, timeStamp,
			// paperTypeCode, paperExamInfo, nonce, loginToken, iver, gradeUid, examArrangeUid. The
			// signature depends on this order, so adding or renaming a key changes where each
			// value lands in the hashed string.
			TreeMap<String, String> tm = new TreeMap<String, String>(new Comparator<String>() {
				public int compare(String arg0, String arg1) {
					return arg1.compareTo(arg0);
				}
			});
			tm.put("userUid", userUid);
			tm.put("paperExamInfo", paperExamInfo);
			tm.put("userAnswer", userAnswer);
			tm.put("examArrangeUid", examArrangeUid);
			tm.put("paperTypeCode", paperTypeCode);
			tm.put("gradeUid", gradeUid);
			tm.put("timeStamp", timeStamp);
			// A fresh random nonce makes each signed payload differ, even for identical answers.
			tm.put("nonce", RandomUtils.getRandomString());
			tm.put("iver", "1.0");
			tm.put("loginToken", VApplication.getInstance().getLoginToken());

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// methodName is sent but is not among the signed values.
			params.add(new BasicNameValuePair("methodName", "submitExam"));
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> entry : tm.entrySet()) {
				params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				// Only values are appended, with no keys and no separators.
				sb.append(entry.getValue());
			}
			sb.append("SIGN_SECRET_PLACEHOLDER");
			// sign is the last pair and hashes the joined values plus the suffix.
			params.add(new BasicNameValuePair("sign", STextUtils.SHA1(sb.toString())));

			// Form-encodes all pairs as UTF-8 into the POST body; this is the step here that
			// declares UnsupportedEncodingException.
			HttpEntity requestEntity = new UrlEncodedFormEntity(params, "utf-8");
			HttpRequestPackage httpRequest = new HttpRequestPackage(requestEntity);
			ExamSubmitResponsePackage httpResponse = new ExamSubmitResponsePackage();
			ExamSubmitResponse response = new ExamSubmitResponse();
			// setParams is never called; the parameters travel only inside the entity.
			SmargateHttpClient.request(httpRequest, httpResponse, serviceUrl);
			// Uses the locally generated time, not the request package's time.
			response.setTime(timeStamp);
			httpResponse.getResponseData(response);
			return response;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (AppException e) {
			e.printStackTrace();
		}
		return null;
	}

	private class HttpRequestPackage extends AbstractRequestPackage {

		private HttpEntity entity = null;

		public HttpRequestPackage(HttpEntity entity) {
			this.entity = entity;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return entity;
		}

		@Override
		public String getUrl(String baseUrl) {
			return new StringBuilder(String.valueOf(baseUrl)).append("/user/mobileservice/ExamService.ashx").toString();
		}

		@Override
		public int getRequestType() {
			// Type 2 with a body entity, unlike the parameter-only tasks, which return 1 and no
			// entity.
			return 2;
		}
	}

	private class ExamSubmitResponsePackage implements
			SmargateResponsePackage<ExamSubmitResponse> {
		private byte[] data;

		@Override
		public void setContext(byte[] data) {
			this.data = data;
		}

		@Override
		public void getResponseData(ExamSubmitResponse response) {
			if (data != null && data.length > 0) {
				try {
					String json = new String(data);
					if (!TextUtils.isEmpty(json)) {
						JSONObject jo = new JSONObject(json);
						response.setErrorMsg(jo.optString("errorMsg"));
						boolean isOk = jo.optBoolean("isSuccess");
						response.setOk(isOk);
						// A missing data object throws here, and the catch turns it into not ok.
						if (isOk && response.getTime().equals(jo.optString("timeStamp"))) {
							response.setMsg(jo.optJSONObject("data").optString("msg"));
						}
					}
				} catch (Exception e) {
					response.setOk(false);
				}
			} else {
				response.setOk(false);
			}
		}
	}

	/**
	 * 请求返回结果
	 */
	public class ExamSubmitResponse extends HttpResponse {
		private static final long serialVersionUID = -4462924155676817874L;
		private String msg;

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}
	}
}
