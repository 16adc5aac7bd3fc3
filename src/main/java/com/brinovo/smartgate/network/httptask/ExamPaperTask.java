/*
 * Fetches the online exam paper for a user's exam arrangement from the exam service. request puts
 * the ids into a parameter table and sends it through SmargateHttpClient. It then copies the
 * request's time onto the response and parses the reply into an ExamOrQnsPaperBean. The paper is
 * kept only when the server reports success and echoes the same timeStamp, and encoding or
 * AppException failures return null instead of a response.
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
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 获取考试试卷
 */
public class ExamPaperTask {

	public ExamPaperResponse request(String serviceUrl, String userUid,
			String examUid, String examArrangeUid) {
		try {
			// All three ids are URL-encoded as UTF-8 and always sent; there are no optional
			// parameters here.
			Hashtable<String, Object> params = new Hashtable<String, Object>(1);
			params.put("methodName", "getOnlineExam");
			params.put("userUid", URLEncoder.encode(userUid, "utf-8"));
			params.put("examUid", URLEncoder.encode(examUid, "utf-8"));
			params.put("examArrangeUid", URLEncoder.encode(examArrangeUid, "utf-8"));
			params.put("iver", URLEncoder.encode("1.0", "utf-8"));
			AbstractRequestPackage requestPackage = new HttpRequestPackage();
			ExamPaperResponsePackage responsePackage = new ExamPaperResponsePackage();
			ExamPaperResponse appsHttpResponse = new ExamPaperResponse();
			requestPackage.setParams(params);
			SmargateHttpClient.request(requestPackage, responsePackage, serviceUrl);
			// Must precede parsing, since the parser compares this time with the server's echo.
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

		/**
		 * Appends the exam service path to the given base URL.
		 */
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

	private class ExamPaperResponsePackage implements
			SmargateResponsePackage<ExamPaperResponse> {
		private byte[] data;

		@Override
		public void setContext(byte[] data) {
			this.data = data;
		}

		@Override
		public void getResponseData(ExamPaperResponse appsHttpResponse) {
			if (data != null && data.length > 0) {
				try {
					String result = new String(data);
					// Returns without touching ok, which keeps its default false.
					if (TextUtils.isEmpty(result)) {
						return;
					}
					JSONObject jsonObject = new JSONObject(result);
					String localRequestTime = appsHttpResponse.getTime();
					appsHttpResponse.setErrorMsg(jsonObject.optString("errorMsg"));
					boolean isSuccess = jsonObject.optBoolean("isSuccess");
					// ok mirrors isSuccess before the timestamp check, so a mismatched timeStamp
					// leaves ok true with no paper attached.
					appsHttpResponse.setOk(isSuccess);
					String time = jsonObject.optString("timeStamp");
					if (isSuccess && localRequestTime.equals(time)) {
						JSONObject dataObj = jsonObject.optJSONObject("data");
						// A missing data object makes this call throw, and the catch sets ok to
						// false.
						appsHttpResponse.setMsg(dataObj.optString("msg"));
						ExamOrQnsPaperBean eaas = EntityFactory
								.createOnlineExam(dataObj.optJSONArray("inkey"));
						// Only a non-null paper is stored, so getOnlineExamAndAnswer may still
						// return null.
						if (eaas != null) {
							appsHttpResponse.setOnlineExamAndAnswer(eaas);
						}
					}
				} catch (Exception e) {
					appsHttpResponse.setOk(false);
				}
			} else {
				// Receiving no bytes counts as failure.
				appsHttpResponse.setOk(false);
			}
		}
	}

	public class ExamPaperResponse extends HttpResponse {

		private static final long serialVersionUID = -4462924155676817873L;
		private ExamOrQnsPaperBean eaas;
		private String msg;

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public ExamOrQnsPaperBean getOnlineExamAndAnswer() {
			return eaas;
		}

		public void setOnlineExamAndAnswer(ExamOrQnsPaperBean eaas) {
			this.eaas = eaas;
		}
	}
}
