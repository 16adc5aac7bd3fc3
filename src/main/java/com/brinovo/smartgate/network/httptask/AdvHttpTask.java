/*
 * Fetches an advertisement image URL for a user. request builds a parameter table and pairs a
 * request package with a response package, then passes both to SmargateHttpClient. Afterwards the
 * response package parses the received bytes into an AdvHttpResponse. The response package keeps
 * the service URL so the relative image path from the JSON can be prefixed with it. Any exception
 * during the exchange makes request return null instead of a response.
 */
package com.brinovo.smartgate.network.httptask;

import android.text.TextUtils;

import com.brinovo.smartgate.imagedownload.utils.AbstractRequestPackage;
import com.brinovo.smartgate.imagedownload.utils.SmargateHttpClient;
import com.brinovo.smartgate.imagedownload.utils.SmargateResponsePackage;
import com.brinovo.smartgate.network.HttpResponse;

import java.net.URLEncoder;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdvHttpTask {

	 /**
      * 
      * @param serviceURL 图片的服务器前缀
      * @param uid 用户uid
      * @return
      */
	public AdvHttpResponse request(String serviceURL,String  uid) {

		Hashtable<String, Object> hashParams = new Hashtable<String, Object>(1);
		hashParams.put("methodName", "getAdv");
		// URLEncoder.encode throws on a null uid, and this happens before the try block, so the
		// exception reaches the caller rather than producing a null result.
		hashParams.put("userUid", URLEncoder.encode(uid));
		hashParams.put("iver", URLEncoder.encode("1.0"));

		HttpRequestPackage request = new HttpRequestPackage();
		HttpResponsePackage response = new HttpResponsePackage(serviceURL);
		AdvHttpResponse appsHttpResponse = new AdvHttpResponse();

		request.setParams(hashParams);
		try {
			SmargateHttpClient.request(request, response, serviceURL);
			appsHttpResponse.setTime(request.getTime());
			response.getResponseData(appsHttpResponse);
		} catch (Exception e) {
			appsHttpResponse = null;

		}

		return appsHttpResponse;
	}

	public class AdvHttpResponse extends HttpResponse {
		private static final long serialVersionUID = -4462924155676817871L;

		private String imgUrl = "";

		public String getImgUrl() {
			return imgUrl;
		}

		public void setImgUrl(String imgUrl) {
			this.imgUrl = imgUrl;
		}

	}

	private class HttpRequestPackage extends
			AbstractRequestPackage {

		public HttpEntity getPostRequestEntity() {

			return null;
		}

		public String getUrl(String serverUrl) {
			// The service endpoint path is appended to the caller's base URL.
			return serverUrl + "/user/mobileservice/UserService.ashx";
		}

		public int getRequestType() {

			return 1;

		}
	}

	private class HttpResponsePackage
			implements SmargateResponsePackage<AdvHttpResponse> {

		private byte[] data;
		private String serviceUrl;

		public void setContext(byte[] data) {
			this.data = data;

		}
		public HttpResponsePackage(String serverUrl) {
			serviceUrl = serverUrl;
		}

		public void getResponseData(
				AdvHttpResponse appsHttpResponse) {
			// Missing or empty data marks the result not ok.
			if (data != null && data.length > 0) {
				try {
					String dataString = new String(data);
					if (!TextUtils.isEmpty(dataString)) {
						JSONObject jsonObject = new JSONObject(dataString);
						boolean isSuccess = jsonObject
								.optBoolean("isSuccess");
						// getJSONObject and getJSONArray throw if "data" or "inkey" is absent, and
						// index 0 throws on an empty array; each case lands in the catch and sets
						// ok to false.
						JSONArray jsonArray = jsonObject
								.getJSONObject("data").getJSONArray("inkey");
						JSONObject jsonObject1 =  jsonArray.getJSONObject(0);
						// For example, serviceUrl "base" plus url "/a.png" gives "base/a.png".
						String url = serviceUrl+ jsonObject1.optString("url");
						if (isSuccess && !TextUtils.isEmpty(url)) {
							
							appsHttpResponse.setOk(true);
							appsHttpResponse.setImgUrl(url);
							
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
