/*
 * Fetches one questionnaire paper by uid from a questionnaire service under a caller-given base
 * URL and turns the reply into a QuestionnaireInfoResponse. request encodes the parameters as
 * UTF-8, lets SmargateHttpClient send them through HttpRequestPackage and copies the request time
 * onto the response. QuestionnaireInfoResponsePackage then parses the bytes into an error message,
 * a msg and an ExamOrQnsPaperBean. Either an encoding failure or an AppException prints the stack
 * trace and makes request return null.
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

public class QuestionnaireInfoTask {

	/**
	 * The charset is named explicitly in URLEncoder.encode, which is why
	 * UnsupportedEncodingException must be caught here; paperUid must be non-null, since encode
	 * throws on null.
	 */
	public QuestionnaireInfoResponse request(String url, String paperUid) {
		Hashtable<String, Object> params = null;
		try {
			params = new Hashtable<String, Object>(1);
			params.put("methodName", "GetQuesnaireInfo");
			params.put("paperUid", URLEncoder.encode(paperUid, "utf-8"));
			params.put("iver", URLEncoder.encode("1.0", "utf-8"));
			AbstractRequestPackage requestPackage = new HttpRequestPackage();
			SmargateResponsePackage responsePackage = new QuestionnaireInfoResponsePackage();
			QuestionnaireInfoResponse appsHttpResponse = new QuestionnaireInfoResponse();
			requestPackage.setParams(params);
			SmargateHttpClient.request(requestPackage, responsePackage, url);
			appsHttpResponse.setTime(requestPackage.getTime());
			responsePackage.getResponseData(appsHttpResponse);
			return appsHttpResponse;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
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

	private class QuestionnaireInfoResponsePackage
			implements
			SmargateResponsePackage<QuestionnaireInfoResponse> {
		private byte[] data;

		@Override
		public void setContext(byte[] data) {
			this.data = data;
		}

		@Override
		public void getResponseData(
				QuestionnaireInfoResponse appsHttpResponse) {
			if (data != null && data.length > 0) {
				try {
					String result = new String(data);
					if (TextUtils.isEmpty(result)) {
						return;
					}
					JSONObject jsonObject = new JSONObject(result);
					String localRequestTime = appsHttpResponse.getTime();
					String errorMsg = jsonObject.optString("errorMsg");
					// errorMsg is stored before isSuccess is looked at, so it is available on
					// failed replies too; optString gives an empty string when the key is missing.
					appsHttpResponse.setErrorMsg(errorMsg);
					boolean isSuccess = jsonObject.optBoolean("isSuccess");
					// ok mirrors isSuccess directly, and a missing isSuccess counts as false.
					appsHttpResponse.setOk(isSuccess);
					String time = jsonObject.optString("timeStamp");

					// the response time stamp is read but not compared here
					if (isSuccess) {
						// optJSONObject returns null when data is missing; the call on it then
						// throws, and the catch turns ok back to false even though isSuccess was
						// true.
						JSONObject dataObj = jsonObject.optJSONObject("data");
						String msg = dataObj.optString("msg");
						appsHttpResponse.setMsg(msg);
						ExamOrQnsPaperBean eaas = EntityFactory
								.createQuesnaireInfo(dataObj
										.optJSONArray("inkey"));
						// The bean is set only when createQuesnaireInfo returns one, so
						// getOnlineExamAndAnswer stays null otherwise.
						if (eaas != null) {
							appsHttpResponse.setOnlineExamAndAnswer(eaas);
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

	public class QuestionnaireInfoResponse extends HttpResponse {

		private static final long serialVersionUID = -4462924155676817871L;
		private ExamOrQnsPaperBean eaas;
		/**
		 * Holds the msg from the data object and stays null when isSuccess is false.
		 */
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
