/*
 * Fetches a user's schedule for a time range from the user service and turns the JSON reply into a
 * CalendarBean. request builds URL-encoded parameters and hands a request package and a response
 * package to SmargateHttpClient. It then stamps the response with the request package's time and
 * asks the response package to parse the stored bytes into it. The parser accepts the reply only
 * when "isSuccess" is true and the echoed "timeStamp" equals that time, so setTime has to run
 * before getResponseData. A client AppException yields null rather than a response with ok false.
 */
package com.brinovo.smartgate.network.httptask;

import android.text.TextUtils;

import com.brinovo.smartgate.entity.CalendarBean;
import com.brinovo.smartgate.entity.EntityFactory;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.imagedownload.utils.AbstractRequestPackage;
import com.brinovo.smartgate.imagedownload.utils.AppException;
import com.brinovo.smartgate.imagedownload.utils.SmargateHttpClient;
import com.brinovo.smartgate.imagedownload.utils.SmargateResponsePackage;
import com.brinovo.smartgate.network.HttpResponse;

import java.net.URLEncoder;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetUserScheduleHttpTask extends Object {

	public GetUserScheduleHttpResponse request(String sTime, String eTime,
			VUser user, String serviceUrl) {
		Hashtable<String, Object> params = new Hashtable<String, Object>(1);
		params.put("methodName", "getUserSchedule");
		// URLEncoder.encode(String) uses the platform default charset. A null sTime, eTime or uid
		// throws NullPointerException out of request, because only AppException is caught.
		params.put("sTime",URLEncoder.encode(sTime));
		params.put("eTime",URLEncoder.encode(eTime));
		params.put("userUid",URLEncoder.encode(user.getUid()));
		params.put("iver",URLEncoder.encode("1.0"));
		
		HttpRequestPackage reqPackage = new HttpRequestPackage();
		SmargateResponsePackage resPackage = new HttpResponsePackage();
		GetUserScheduleHttpResponse appsHttpResponse = new GetUserScheduleHttpResponse();
		// The range is stored before the call because the parser reads it back to pass to
		// EntityFactory.createUserSchedule.
		appsHttpResponse.setStime(sTime);
		appsHttpResponse.setEtime(eTime);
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

	public class GetUserScheduleHttpResponse extends HttpResponse {
		private static final long serialVersionUID = -4466724038576817871L;
		/**
		 * Starts as an empty CalendarBean and is replaced only when the factory returns a non-null
		 * bean, so failed parses still leave a bean to read.
		 */
		private CalendarBean bean = new CalendarBean();
		private String sTime="";
		private String eTime="";
		public CalendarBean getUser() {
			return bean;
		}

		public void setUser(CalendarBean calendarResult) {
			this.bean = calendarResult;
		}
		public void setStime(String stime){
			this.sTime = stime;
		}
		public String getStime(){
			return this.sTime;
		}
		public void setEtime(String stime){
			this.eTime = stime;
		}
		public String getEtime(){
			return this.eTime;
		}
	}

	/**
	 * Appends the service path to the base address and supplies no post entity.
	 */
	private class HttpRequestPackage extends AbstractRequestPackage {
		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl(String serviceUrl) {
			return serviceUrl + "/user/mobileservice/userservice.ashx";
		}

		@Override
		public int getRequestType() {
			return 1;
		}
	}

	private class HttpResponsePackage implements
			SmargateResponsePackage<GetUserScheduleHttpResponse> {
		/**
		 * Raw reply bytes given through setContext; getResponseData sees nothing until setContext
		 * has run.
		 */
		private byte[] data;

		@Override
		public void setContext(byte[] reqContext) {
			data = reqContext;

		}

		@Override
		public void getResponseData(
				GetUserScheduleHttpResponse appsHttpResponse) {
			if (data != null && data.length > 0) {
				try {
					// Decoded with the platform default charset.
					String jsonString = new String(data);
					if (!TextUtils.isEmpty(jsonString)) {
						JSONObject jasonObject = new JSONObject(jsonString);
						// optBoolean gives false when "isSuccess" is missing, so such a reply is
						// treated as a failure.
						boolean isSuccess = jasonObject
								.optBoolean("isSuccess");
						String requestTime = appsHttpResponse.getTime();
						String tempTimeStamp = jasonObject
								.optString("timeStamp");
						if (isSuccess && requestTime.equals(tempTimeStamp)) {
							// getJSONObject and getJSONArray throw JSONException when "data" or
							// "inkey" is missing, and the catch below turns that into ok false.
							JSONArray jsonInkey = jasonObject.getJSONObject("data").getJSONArray("inkey");
							CalendarBean bean = EntityFactory.createUserSchedule(jsonInkey,appsHttpResponse.getStime(),appsHttpResponse.getEtime());
							if (bean != null) {
								appsHttpResponse.setOk(true);
								appsHttpResponse.setUser(bean);
							} else {
								// The default empty bean is kept here, so callers must check ok
								// rather than the bean.
								appsHttpResponse.setOk(false);
							}
						} else {
							appsHttpResponse.setOk(false);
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
}
