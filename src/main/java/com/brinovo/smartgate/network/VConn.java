/*
 * Static helpers that send HTTP POST and GET requests with Apache HttpClient and turn failures
 * into user-facing toasts. Each request method builds its own DefaultHttpClient, so no state is
 * shared between calls. On status 200 it returns the response body as a string, and on 500 it
 * throws VException carrying the server_is_busy text. Any other status returns without a body.
 * Callers can pass the thrown exceptions to showErrorToast, which maps each type to a localized
 * message.
 */
package com.brinovo.smartgate.network;

import android.content.Context;
import android.widget.Toast;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.utils.LogUtil;
import com.brinovo.smartgate.widget.SToast;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class VConn {
	
	private final static String TAG = VConn.class.getSimpleName();

	

	/**
	 * POST方式提交请求，显示实体信息
	 * 
	 * @param context
	 * @param entity
	 * @return
	 * @throws Exception
	 */
	public static String postMulti(Context context, String url,
			MultipartEntity entity) throws Exception {
		// A null entity is replaced by an empty MultipartEntity, so the POST always carries a
		// body.
		return basePost(context, url, entity != null ? entity : new MultipartEntity());
	}

	public static String basePost(Context context, String url,
			HttpEntity entity) throws Exception {
		// Starting from an empty string means a status other than 200 or 500 returns "" here,
		// whereas postRequest and getRequest return null in that case.
		String res = "";

		final HttpParams httpParams = new BasicHttpParams();
		// A 10 second connect timeout and a 30 second read timeout are set; when they expire they
		// surface as ConnectTimeoutException or SocketTimeoutException, which showErrorToast
		// reports separately.
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);

		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);

		HttpPost request = new HttpPost(url);
		if (entity != null) {
			request.setEntity(entity);
		}
		org.apache.http.HttpResponse response = httpClient.execute(request);
		int code = response.getStatusLine().getStatusCode();
		if (code == 200) {
			res = EntityUtils.toString(response.getEntity());
		} else if (code == 500) {
			throw new VException(code, context.getString(R.string.server_is_busy));
		}

		return res;
	}

	/**
	 * 向服务器发送POST请求
	 * 
	 * @param uri
	 * @param params
	 * @return 返回响应字符串
	 * @throws VException
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	public static String postRequest(Context context, String uri, Map<String, String> params)
			throws ClientProtocolException, IOException, VException {
		
		// Unlike basePost and getRequest, this client is built without the explicit timeout
		// parameters.
		DefaultHttpClient httpclient = new DefaultHttpClient();

		HttpPost httppost = new HttpPost(uri);
		
		LogUtil.i(TAG, "POST请求: " + httppost.getRequestLine());
		// Add your data
		if (params != null && params.size() != 0) {
			// The map becomes a UTF-8 form-encoded body; a null or empty map sends the POST with
			// no entity.
			List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
			for (String key : params.keySet()) {
				nvps.add(new BasicNameValuePair(key, params.get(key)));
			}
			httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
		}
		org.apache.http.HttpResponse response = httpclient.execute(httppost);
		String result = null;
		int code = response.getStatusLine().getStatusCode();
		if (code == 200) {
			result = EntityUtils.toString(response.getEntity());
			LogUtil.e(TAG, "POST请求返回数据：" + result);
		} else if (code == 500) {
			throw new VException(code, context.getString(R.string.server_is_busy));
		}

		return result;
	}

	/**
	 * 向服务器发送GET请求
	 * 
	 * @param uri
	 * @param params
	 * @return 返回响应字符串
	 * @throws VException
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	public static String getRequest(Context context, String uri, Map<String, Object> params)
			throws ClientProtocolException, IOException, VException {

		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);

		DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);
		
		StringBuilder sb = new StringBuilder(uri);
		if (params != null && params.size() != 0) {
			sb.append("?");
			for (String key : params.keySet()) {
				// Keys and values are appended without URL encoding, and a null value is written
				// as "null". For example, {a=1, b=2} becomes uri?a=1&b=2&, with pairs in the map's
				// iteration order.
				sb.append(key).append("=").append(params.get(key)).append("&");
			}
			// Drops the trailing '&', leaving uri?a=1&b=2.
			sb.deleteCharAt(sb.length() - 1);
			uri = sb.toString();
		}

		HttpGet httpGet = new HttpGet(uri);
		// Only the path is logged, so query parameters do not appear in this log line.
		LogUtil.i("NetHelper", "GET请求: " + httpGet.getURI().getPath());
		org.apache.http.HttpResponse response = httpclient.execute(httpGet);
		String result = null;
		int code = response.getStatusLine().getStatusCode();
		if (code == 200) {
			result = EntityUtils.toString(response.getEntity());
			LogUtil.e(TAG, "GET请求返回数据：" + result);
		} else if (code == 500) {
			throw new VException(code, context.getString(R.string.server_is_busy));
		}

		return result;
	}

	

	public static void showErrorToast(Context context, Throwable t) {
		String tip;
		// For VException, error code -1 always shows empty_result; otherwise the exception's own
		// message is used, falling back to unknow_error when it is null.
		if (t instanceof VException) {
			tip = t.getMessage();
			int code = ((VException) t).getErrorCode();
			if(code == -1) {
				tip = context.getString(R.string.empty_result);
			} else if(tip == null){
				tip = context.getString(R.string.unknow_error);
			}
		} else if(t instanceof ConnectTimeoutException) {
			tip = context.getString(R.string.conect_timeout);
		} else if (t instanceof SocketTimeoutException) {
			tip = context.getString(R.string.timeout);
		} else if (t instanceof IOException) {
			tip = context.getString(R.string.not_connect);
		} else if (t instanceof JSONException) {
			tip = context.getString(R.string.parse_error);
		} else {
			tip = context.getString(R.string.unknow_error);
		}
		
		SToast.makeText(context, tip, Toast.LENGTH_SHORT).show();
	}

}
