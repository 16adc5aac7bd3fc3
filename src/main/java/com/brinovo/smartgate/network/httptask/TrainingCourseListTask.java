/*
 * Fetches one page of offline training courses from a mobile service and parses the JSON reply
 * into a TrainingCourseListResponse. request fills a parameter table and hands it, with a response
 * package and the base url, to SmargateHttpClient. It then copies the request time onto the
 * response and asks the response package to parse. The response package keeps the body bytes from
 * setContext, and getResponseData accepts the data only when the reply's timeStamp equals that
 * copied time. Failures during the call return null, while failures during parsing mark the
 * response not ok.
 */
package com.brinovo.smartgate.network.httptask;

import android.text.TextUtils;

import com.brinovo.smartgate.entity.EntityFactory;
import com.brinovo.smartgate.entity.TraingCourseInfoBean;
import com.brinovo.smartgate.imagedownload.utils.AbstractRequestPackage;
import com.brinovo.smartgate.imagedownload.utils.AppException;
import com.brinovo.smartgate.imagedownload.utils.SmargateHttpClient;
import com.brinovo.smartgate.imagedownload.utils.SmargateResponsePackage;
import com.brinovo.smartgate.network.HttpResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class TrainingCourseListTask {

	/**
	 * Returns null when the client throws AppException or the encoding fails, and userUid must be
	 * non-null because it is URL-encoded. pageIndex and pageSize go in as Integer values, unlike
	 * the encoded string fields.
	 */
	public TrainingCourseListResponse request(String url,String userUid,int pageIndex,int pageSize) {
		try {
			Hashtable<String, Object> params = new Hashtable<String, Object>(1);
			params.put("methodName", "getOfflineTrainList");
			params.put("userUid", URLEncoder.encode(userUid, "utf-8"));
			params.put("sPlat", URLEncoder.encode(String.valueOf(1),"utf-8"));
			params.put("iver", URLEncoder.encode("1.0","utf-8"));
			params.put("pageIndex", pageIndex);
		    params.put("pageSize", pageSize);
			AbstractRequestPackage requestPackage = new HttpRequestPackage();
			SmargateResponsePackage<TrainingCourseListResponse> responsePackage = new TrainingCourseResponsePackage();
			TrainingCourseListResponse appsHttpResponse = new TrainingCourseListResponse();
			requestPackage.setParams(params);
			SmargateHttpClient.request(requestPackage, responsePackage, url);
			// The time must be set before parsing, because getResponseData compares it with the
			// reply's timeStamp.
			appsHttpResponse.setTime(requestPackage.getTime());
			responsePackage.getResponseData(appsHttpResponse);
			return appsHttpResponse;
		} catch (AppException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	private class TrainingCourseResponsePackage implements
			SmargateResponsePackage<TrainingCourseListResponse> {
		private byte[] data;

		public void setContext(byte[] dataContext) {
			this.data = dataContext;
		}

		/**
		 * Only a successful reply whose timeStamp matches the request time fills msg, totalPageNum
		 * and the course list; otherwise those keep their defaults while errorMsg and ok still
		 * come from the reply.
		 */
		public void getResponseData(TrainingCourseListResponse appsHttpResponse) {
			if (data != null && data.length > 0) {
				try {
					String datas = new String(data);
					if (!TextUtils.isEmpty(datas)) {
						JSONObject jsonObject = new JSONObject(datas);
						String mytime = appsHttpResponse.getTime();
						String errorMsg = jsonObject.optString("errorMsg");
						appsHttpResponse.setErrorMsg(errorMsg);
						boolean isSuccess = jsonObject.optBoolean("isSuccess");
						appsHttpResponse.setOk(isSuccess);
						String times = jsonObject.optString("timeStamp");
						if (isSuccess && mytime.equals(times)) {
							// If the reply has no data object, the next line throws and the catch
							// marks the response not ok.
							JSONObject dataObject = jsonObject.optJSONObject("data");
							appsHttpResponse.setMsg(dataObject.optString("msg"));
							appsHttpResponse.setTotalPageNum(dataObject.optInt("totalPageNum"));
							List<TraingCourseInfoBean> traingCourseInfoBeans = EntityFactory.parseTrainCourse(dataObject.optJSONArray("inkey"));
							// A null list from the parser leaves the earlier list, null by
							// default, in place.
							if(traingCourseInfoBeans != null){
								appsHttpResponse.setTrainingCourseBeans(traingCourseInfoBeans);
								
							}
							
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

	private class HttpRequestPackage extends AbstractRequestPackage {

		public HttpEntity getPostRequestEntity() {

			return null;
		}

		public String getUrl(String url) {
			// String.valueOf turns a null base into the text null, so the result is always the
			// base followed by the service path.
			StringBuilder urlBuilder = new StringBuilder(String.valueOf(url));
			urlBuilder.append("/user/mobileservice/OfflineTrainService.ashx");
			return urlBuilder.toString();
		}

		public int getRequestType() {
			return 1;
		}
	}

	public class TrainingCourseListResponse extends HttpResponse{
		private static final long serialVersionUID = -4462924155676817871L;

		private String msg;
		private int totalPageNum = 0;
		private List<TraingCourseInfoBean> traingCourseInfoBeans;

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public int getTotalPageNum() {
			return totalPageNum;
		}

		public void setTotalPageNum(int totalPageNum) {
			this.totalPageNum = totalPageNum;
		}

		public List<TraingCourseInfoBean> getTrainingCourseBeans() {
			return traingCourseInfoBeans;
		}

		public void setTrainingCourseBeans(
				List<TraingCourseInfoBean> trainingCourseBeans) {
			this.traingCourseInfoBeans = trainingCourseBeans;
		}
	}
}
