/*
 * Requests a lesson's discussion list from the forum service and keeps the "inkey" object of the
 * reply as raw JSON text. request URL-encodes the user, lesson, topic and creator fields and sends
 * them through SmargateHttpClient. It then stamps the response with the request package's time and
 * has the response package parse the stored bytes. The reply is accepted only when "isSuccess" is
 * true, "timeStamp" equals that time and data.inkey is present and not JSON null. Every other
 * parsed case sets ok false, and an AppException from the client makes request return null.
 */
package com.brinovo.smartgate.network.httptask;

import android.text.TextUtils;

import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.imagedownload.utils.AbstractRequestPackage;
import com.brinovo.smartgate.imagedownload.utils.AppException;
import com.brinovo.smartgate.imagedownload.utils.SmargateHttpClient;
import com.brinovo.smartgate.imagedownload.utils.SmargateResponsePackage;
import com.brinovo.smartgate.network.HttpResponse;

import java.net.URLEncoder;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class JsDataFromLessonHttpTask {
	public JsDataFromLessonHttpResponse request(VUser user, String lessonUid, String lessonName, String topicCon,String creator,String creatorUserUid, String serviceUrl) {
		Hashtable<String, Object> params = new Hashtable<String, Object>(1);
		params.put("methodName", "getLessonDiscussList");
		// Each value must be non-null: URLEncoder.encode throws NullPointerException on null, and
		// only AppException is caught.
		params.put("userUid", URLEncoder.encode(user.getUid()));
		params.put("lessonUid", URLEncoder.encode(lessonUid));
		params.put("iver", URLEncoder.encode("1.0"));
		params.put("lessonName", URLEncoder.encode(lessonName));
		params.put("creator", URLEncoder.encode(creator));
		params.put("creatorUserUid", URLEncoder.encode(creatorUserUid));
		params.put("topicCon", URLEncoder.encode(topicCon));
		params.put("sPlat", URLEncoder.encode("1.0"));
		HttpRequestPackage reqPackage = new HttpRequestPackage();
		SmargateResponsePackage resPackage = new HttpResponsePackage();
		JsDataFromLessonHttpResponse appsHttpResponse = new JsDataFromLessonHttpResponse();
		reqPackage.setParams(params);
		try {
			SmargateHttpClient.request(reqPackage, resPackage, serviceUrl);
			appsHttpResponse.setTime(reqPackage.getTime());
			resPackage.getResponseData(appsHttpResponse);
		} catch (AppException e) {
			appsHttpResponse = null;// 返回null表示没有连接到服务器
		}
		return appsHttpResponse;
	}

	public class JsDataFromLessonHttpResponse extends HttpResponse {
		private static final long serialVersionUID = -4462924038576817871L;
		/**
		 * Empty until a successful parse stores the inkey object as a JSON string; getUser returns
		 * it.
		 */
		private String result = "";

		public String getUser() {
			return result;
		}

		public void setUser(String calendarResult) {
			this.result = calendarResult;
		}
	}

	private class HttpRequestPackage extends AbstractRequestPackage {
		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl(String serviceUrl) {
			return serviceUrl + "/user/mobileservice/mobileforumservice.ashx";
		}

		@Override
		public int getRequestType() {
			return 1;
		}
	}

	private class HttpResponsePackage implements SmargateResponsePackage<JsDataFromLessonHttpResponse> {
		private byte[] data;
		@Override
		public void setContext(byte[] reqContext) {
			data = reqContext;
		}

		@Override
		public void getResponseData(JsDataFromLessonHttpResponse appsHttpResponse) {
			// Null or zero-length bytes skip parsing and report ok false.
			if (data != null && data.length > 0) {
					try {
						String result = new String(data);
						// Unlike the sibling tasks, an empty decoded string is reported here as an
						// explicit failure.
						if(!TextUtils.isEmpty(result)){
							JSONObject jsonObject = new JSONObject(result);
							String localRequestTime = appsHttpResponse.getTime();
							boolean isSuccess = jsonObject.optBoolean("isSuccess");
							String time = jsonObject.optString("timeStamp");
							if(isSuccess&&localRequestTime.equals(time)){
								// getJSONObject throws JSONException when "data" is missing or not
								// an object; the catch below then sets ok false.
								JSONObject dataObject = jsonObject.getJSONObject("data");
								// isNull is true both for a missing key and for an explicit JSON
								// null, so either case ends with ok false.
								if(!dataObject.isNull("inkey")){
									JSONObject jsonINkey = dataObject.getJSONObject("inkey");
									if(jsonINkey!=null){
										// The object is serialized back with toString, so callers
										// get compact JSON text such as {"a":1} rather than a
										// JSONObject.
										appsHttpResponse.setUser(jsonINkey.toString());
										appsHttpResponse.setOk(true);
									}else{
										appsHttpResponse.setOk(false);
									}
								}else{
									appsHttpResponse.setOk(false);
								}
							}else{
								appsHttpResponse.setOk(false);
							}
						}else{
							appsHttpResponse.setOk(false);
						}
					} catch (Exception e) {
						appsHttpResponse.setOk(false);
					}
				} else {
					appsHttpResponse.setOk(false);
				}
		}
	}
}
