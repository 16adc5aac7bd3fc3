/*
 * Reports a scanned sign-in for a user and training lesson to the OfflineTrainService handler
 * under a caller-supplied base URL, then reads the JSON reply. request builds the parameters, and
 * HttpRequestPackage appends the service path. SmargateHttpClient fills
 * CommitSignRecordResponsePackage with the body, and getResponseData copies errorMsg, isSuccess
 * and msg into a CommitSignRecordResponse. The request time has to be set on the response before
 * parsing, since msg is read only when it matches the reply's timeStamp. Encoding or transport
 * failures print a stack trace and return null.
 */
package com.brinovo.smartgate.network.httptask;

import android.text.TextUtils;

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

public class CommitSignRecordListTask {
	
	/**
	 * 
	 * @param url
	 * @param uid 用户UID
	 * @param trainLessonUid
	 * @param signDate
	 * @return
	 */
	public CommitSignRecordResponse request(String url, String uid, String trainLessonUid, String signDate) {
		try {
			Hashtable<String, Object> params = new Hashtable<String, Object>(1);
			params.put("methodName", "scanSign");//固定值
			// userUid is URL-encoded as UTF-8, while trainLessonUid and signDate are stored
			// exactly as given. A null argument makes encode or Hashtable.put throw
			// NullPointerException, which is not caught.
			params.put("userUid", URLEncoder.encode(uid, "utf-8"));//用户UID
			params.put("trainLessonUid", trainLessonUid);
			params.put("signDate", signDate);
			// String.valueOf(1) gives "1", so sPlat is always "1".
			params.put("sPlat", URLEncoder.encode(String.valueOf(1), "utf-8"));
			params.put("iver", URLEncoder.encode("1.0", "utf-8"));
			HttpRequestPackage req = new HttpRequestPackage();
			SmargateResponsePackage rsp = new CommitSignRecordResponsePackage();
			CommitSignRecordResponse appsHttpResponse = new CommitSignRecordResponse();
			req.setParams(params);
			SmargateHttpClient.request(req, rsp, url);
			// Must come before getResponseData, which compares this time with the reply's
			// timeStamp.
			appsHttpResponse.setTime(req.getTime());
			rsp.getResponseData(appsHttpResponse);
			return appsHttpResponse;
		} catch (AppException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	private class CommitSignRecordResponsePackage implements SmargateResponsePackage<CommitSignRecordResponse> {
		private byte[] data;

		@Override
		public void setContext(byte[] data) {
			this.data = data;
		}

		@Override
		public void getResponseData(CommitSignRecordResponse appsHttpResponse) {
			
			if(null!=data && data.length > 0){
				try {
					
					String result = new String(data);
					if(!TextUtils.isEmpty(result)){
						JSONObject jsonObject = new JSONObject(result);
						
						String localRequestTime = appsHttpResponse.getTime();
						
						appsHttpResponse.setErrorMsg(jsonObject.optString("errorMsg"));
						boolean isSuccess = jsonObject.optBoolean("isSuccess");
						// ok follows isSuccess alone, so a timestamp mismatch leaves ok true and
						// msg null.
						appsHttpResponse.setOk(isSuccess);
						String timeStamp = jsonObject.optString("timeStamp");
						if(isSuccess && localRequestTime.equals(timeStamp)){
							// optJSONObject returns null when "data" is missing, the next call
							// then throws, and the catch sets ok false.
							JSONObject data = jsonObject.optJSONObject("data"); 
							appsHttpResponse.setMsg(data.optString("msg"));
						}
					}

				} catch (Exception e) {
					appsHttpResponse.setOk(false);
				}
			}else{
				appsHttpResponse.setOk(false);
			}
		}
	}
	
	public class CommitSignRecordResponse extends HttpResponse {
		private static final long serialVersionUID = -7368119997551586182L;
		private String msg;

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}
	}
	
	private class HttpRequestPackage extends AbstractRequestPackage {
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl(String url) {
			// Joins the caller's base URL with the fixed handler path, adding the separating slash
			// itself.
			return url + "/user/mobileservice/OfflineTrainService.ashx";
		}

		@Override
		public int getRequestType() {
			return 1;
		}
	}

}
