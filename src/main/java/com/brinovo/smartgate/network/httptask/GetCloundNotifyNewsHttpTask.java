/*
 * Fetches cloud notification messages. request builds a parameter table, passes a request package
 * and a response package to SmargateHttpClient, and then has the response package fill a
 * GetCloundNotifyNewsHttpResponse. The response package keeps the raw bytes it receives through
 * setContext. In getResponseData it parses those bytes as JSON and accepts the result only when
 * isSuccess is true and the returned timeStamp equals the time recorded from the request.
 */
package com.brinovo.smartgate.network.httptask;

import android.content.Context;
import android.text.TextUtils;

import com.brinovo.smartgate.entity.EntityFactory;
import com.brinovo.smartgate.entity.ServerMessage;
import com.brinovo.smartgate.imagedownload.utils.AbstractRequestPackage;
import com.brinovo.smartgate.imagedownload.utils.AppException;
import com.brinovo.smartgate.imagedownload.utils.SmargateHttpClient;
import com.brinovo.smartgate.imagedownload.utils.SmargateResponsePackage;
import com.brinovo.smartgate.network.HttpResponse;
import com.brinovo.smartgate.utils.VersionUtils;

import java.net.URLEncoder;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 获取云端通知消息
 * 
 * @description
 */
public class GetCloundNotifyNewsHttpTask {

	/**
	 * Returns null when the client throws AppException; otherwise it returns the response, whose
	 * ok flag says whether parsing accepted the reply.
	 */
	public GetCloundNotifyNewsHttpResponse request(Context context) {
		Hashtable<String, Object> hashTable = new Hashtable<String, Object>(1);
		hashTable.put("methodName", "GetMobileNotify");
		hashTable.put("version", VersionUtils.getVolvoVersionName(context,false));
		hashTable.put("iver", URLEncoder.encode("1.0"));

		// 创建一个网络请求数据包
		HttpRequestPackage request = new HttpRequestPackage();
		// 创建一个网络数据处理包，返回处理后的数据
		SmargateResponsePackage response = new HttpResponsePackage();
		GetCloundNotifyNewsHttpResponse appsHttpResponse = new GetCloundNotifyNewsHttpResponse();
		request.setParams(hashTable);
		try {

			// The empty service address has no effect, because HttpRequestPackage.getUrl ignores
			// its argument.
			SmargateHttpClient.request(request, response, "");
			// The time must be copied before getResponseData runs, since the parser compares it
			// with the server's timeStamp.
			appsHttpResponse.setTime(request.getTime());
			// 网络包返回一个处理后的通用结果
			response.getResponseData(appsHttpResponse);
		} catch (AppException e) {
			appsHttpResponse = null;
		}
		return appsHttpResponse;
	}

	/**
	 * 
	 * @description 云端通知消息返回结果
	 */
	public class GetCloundNotifyNewsHttpResponse extends HttpResponse {

		private static final long serialVersionUID = -4462924035676817871L;

		/**
		 * Starts as an empty ServerMessage and is replaced only when a reply is accepted.
		 */
		private ServerMessage info = new ServerMessage();

		public ServerMessage getUser() {
			return info;
		}

		public void setUser(ServerMessage info) {
			this.info = info;
		}

	}

	private class HttpRequestPackage extends AbstractRequestPackage {

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl(String serviceUrl) {
			// 固定的云端服务地址，不使用传入的地址
			return "http://cloudservice.example/mobile/MobileUserHandler.ashx";
		}

		@Override
		public int getRequestType() {
			return 1;
		}

	}

	/**
	 * 
	 * 解析返回内容
	 */
	private class HttpResponsePackage implements
			SmargateResponsePackage<GetCloundNotifyNewsHttpResponse> {

		/**
		 * Holds the bytes handed over through setContext, which getResponseData later reads.
		 */
		private byte[] data;

		@Override
		public void setContext(byte[] data) {
			this.data = data;

		}

		@Override
		public void getResponseData(
				GetCloundNotifyNewsHttpResponse appsHttpResponse) {
			if (data != null && data.length > 0) {
				try {
					// Decodes the bytes with the platform default charset.
					String result = new String(data);
					System.out.println(result + "res");
					if (!TextUtils.isEmpty(result)) {

						JSONObject jsonObj = new JSONObject(result);
						boolean isSuccess = jsonObj.optBoolean("isSuccess");

						String localRequestTime = appsHttpResponse.getTime();
						String returnTime = jsonObj.optString("timeStamp");
						// If the server echoes a timeStamp that differs from the recorded request
						// time, ok is false even when isSuccess is true.
						if (isSuccess && localRequestTime.equals(returnTime)) {

							JSONObject json = jsonObj.getJSONObject("data");
							if (json != null) {
								JSONObject jsoninkey = json
										.getJSONObject("inkey");
								if (jsoninkey == null) {
									appsHttpResponse.setOk(false);
								} else {
									appsHttpResponse.setOk(true);
									appsHttpResponse.setUser(EntityFactory.createServerMessage(jsoninkey));
								}
							} else {
								appsHttpResponse.setOk(false);
							}

						} else {
							appsHttpResponse.setOk(false);
						}
					}
				} catch (Exception e) {
					// org.json's getJSONObject throws when "data" or "inkey" is missing, so those
					// cases also end here with ok false.
					appsHttpResponse.setOk(false);
				}
			} else {
				appsHttpResponse.setOk(false);
			}

		}
	}

}
