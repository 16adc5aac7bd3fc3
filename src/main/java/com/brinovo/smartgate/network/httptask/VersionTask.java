/*
 * Checks for an app update by fetching a JSON version file from a fixed address and mapping it
 * into a Version. request sends empty parameters, and the request package returns that address
 * unchanged instead of appending a service path. The reply gets no timeStamp check, unlike the
 * user tasks. Any exception, not only AppException, is printed and turned into a null result.
 */
package com.brinovo.smartgate.network.httptask;

import android.text.TextUtils;
import android.util.Log;

import com.brinovo.smartgate.entity.Version;
import com.brinovo.smartgate.imagedownload.utils.AbstractRequestPackage;
import com.brinovo.smartgate.imagedownload.utils.SmargateHttpClient;
import com.brinovo.smartgate.imagedownload.utils.SmargateResponsePackage;
import com.brinovo.smartgate.network.HttpResponse;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class VersionTask {
	
	
	public VersionResponse request() {
		
		try {
			String url = "http://update-server.example/smartgate/setup/version.html";
			Hashtable<String, Object> params = new Hashtable<String, Object>();
			HttpRequestPackage requestPackage = new HttpRequestPackage();
			SmargateResponsePackage responsePackage = new VersionResponsePackage();
			VersionResponse appsHttpResponse = new VersionResponse();
			
			requestPackage.setParams(params);
			SmargateHttpClient.request(requestPackage, responsePackage, url);
			appsHttpResponse.setTime(requestPackage.getTime());
			responsePackage.getResponseData(appsHttpResponse);

			return appsHttpResponse;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	private class HttpRequestPackage extends AbstractRequestPackage {

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl(String url) {
			return url;
		}

		public int getRequestType() {
			return 1;
		}
		
	}

	private class VersionResponsePackage implements
			SmargateResponsePackage<VersionResponse> {

		// 请求返回信息
		private byte[] data;

		public void setContext(byte[] data) {
			this.data = data;
		}

		public void getResponseData(VersionResponse appsHttpResponse) {
			if (data != null && data.length > 0) {
				// 转化为字符串
				try {

					String result = new String(data);
					Log.d("NetHelper", result);
					if (!TextUtils.isEmpty(result)) {

						JSONObject jsonObject = new JSONObject(result);
						// The reads below use optString with empty-string defaults, so missing
						// keys give empty fields rather than an error once the JSON has parsed.
						appsHttpResponse.setOk(true);
						
						Version version = new Version();
						version.setApkUrl(jsonObject.optString("apkUrl", ""));
						version.setUrl(jsonObject.optString("url", ""));
						version.setVersion(jsonObject.optString("version", ""));
						version.setUpdateInfo(jsonObject.optString("updateInfo", ""));
						// forceUpdate is kept as text; optString converts a JSON boolean or
						// number, so true becomes "true".
						version.setForceUpdate(jsonObject.optString("forceUpdate", ""));
						appsHttpResponse.setVersion(version);
					}

				} catch (Exception e) {
					appsHttpResponse.setOk(false);
				}
			} else {
				// No bytes gives ok false with version left null, so getVersion must be checked
				// before use.
				appsHttpResponse.setOk(false);
			}
		}

	}

	
	public class VersionResponse extends HttpResponse {

		private Version version;

		public Version getVersion() {
			return version;
		}

		public void setVersion(Version version) {
			this.version = version;
		}
		
		
	}

}
