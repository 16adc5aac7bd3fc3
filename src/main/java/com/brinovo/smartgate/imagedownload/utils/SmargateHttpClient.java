/*
 * Sends HTTP GET or POST requests described by a SmargateRequestPackage and either hands the
 * response body to a response package or streams a download to a listener. Both request and
 * download build a fresh DefaultHttpClient through createHttpClient and a request through
 * createHttpUriRequest. They accept only statuses 200, 201, 204 and 206, and they shut the
 * client's connection manager down in finally. request also reads the JSON isSuccess flag and, for
 * the other-location login message, broadcasts a logout intent and sets an application-wide flag
 * so later responses skip the broadcast while it stays set.
 */
package com.brinovo.smartgate.imagedownload.utils;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.brinovo.smartgate.VApplication;
import com.brinovo.smartgate.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.Hashtable;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SmargateHttpClient {
    
    private static final String TAG = "SmarGateHttpClient";
    /**
     * With zero, the retry loop below runs exactly once: the first failure raises tryNum to 1, and
     * 1 < 0 is false, so the exception is rethrown at once and the sleep branch is never reached.
     */
    private static final int MAX_RETRY_NUM = 0;
    
    private SmargateHttpClient() {
    }
    
    /**
     * Convenience overload that passes isRetry as true, which has no effect while MAX_RETRY_NUM is
     * zero.
     */
    public static void request(SmargateRequestPackage requestPackage, SmargateResponsePackage<?> responsePackage, String url) throws AppException {
        request(requestPackage, responsePackage, true, url);
    }
    
    public static void request(SmargateRequestPackage requestPackage, SmargateResponsePackage<?> responsePackage, boolean isRetry, String url) throws AppException {
        HttpClient httpClient = null;
        int tryNum = 0;
        
        do {
            try {
                httpClient = createHttpClient(requestPackage);
                HttpUriRequest uriReq = createHttpUriRequest(requestPackage, url);
                LogUtil.d("url", uriReq.getURI().getPath());
                HttpResponse httpResponse = httpClient.execute(uriReq);
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                if (statusCode == HttpStatus.SC_OK
                        || statusCode == HttpStatus.SC_CREATED
                        || statusCode == HttpStatus.SC_NO_CONTENT
                        || statusCode == HttpStatus.SC_PARTIAL_CONTENT) {
                    if (responsePackage != null) {
                        byte[] content = EntityUtils.toByteArray(httpResponse.getEntity());
                        // Decodes with the platform default charset, and a body that is not a JSON
                        // object makes the constructor throw, which the catch below turns into
                        // AppException.network.
                        String responeStr = new String(content);
                        JSONObject jsonObject = new JSONObject(responeStr);
                        // A missing isSuccess key reads as false, so the error-message check also
                        // runs for bodies without the flag.
                        boolean isSuccess = jsonObject.optBoolean("isSuccess");
                        if (!isSuccess) {
                            String errorMsg = jsonObject.optString("errorMsg");
                            //处理异地登录
                            if (errorMsg.contains("异地登录") && !VApplication.isLongDistanceLogin()) {
                                // The flag is set before broadcasting, so a second response
                                // carrying the same message while the flag is still set falls
                                // through and is stored like any other failure.
                                VApplication.setLongDistanceLogin(true);
                                Intent intent = new Intent("com.smartgate.service.action.logout.on.other.device");
                                intent.putExtra("errorMsg", errorMsg);
                                VApplication.getInstance().sendBroadcast(intent);
                                // Returns without calling setContext, so the caller's response
                                // package keeps whatever content it had; the finally block still
                                // shuts the client down.
                                return;
                            }
                        }
                        // Reached for successful bodies and for unsuccessful ones with any other
                        // message, so callers must check isSuccess themselves.
                        responsePackage.setContext(content);
                    }
                    return;
                } else {
                    Log.d("http", "statusCode:" + statusCode);
                    // This exception is caught by the handler just below and rethrown wrapped by
                    // AppException.network, so callers never see the http variant from this
                    // method.
                    throw AppException.http(statusCode);
                }
            } catch (final Exception e) {
                tryNum++;
                if (tryNum < MAX_RETRY_NUM) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        
                    }
                } else {
                    e.printStackTrace();
                    throw AppException.network(e);
                }
            } finally {
                if (httpClient != null) {
                    // Runs on every exit, including the returns inside try, releasing the
                    // connections of the per-call client.
                    httpClient.getConnectionManager().shutdown();
                }
                httpClient = null;
            }
        } while (isRetry && tryNum < MAX_RETRY_NUM);
    }
    
    public static void download(SmargateRequestPackage requestPackage, IDownloadListener downloadListener, String url) throws AppException {
        HttpClient httpClient = null;
        
        try {
            httpClient = createHttpClient(requestPackage);
            HttpUriRequest uriReq = createHttpUriRequest(requestPackage, url);
            HttpResponse httpResponse = httpClient.execute(uriReq);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK
                    || statusCode == HttpStatus.SC_CREATED
                    || statusCode == HttpStatus.SC_NO_CONTENT
                    || statusCode == HttpStatus.SC_PARTIAL_CONTENT) {
                
                // Content length is -1 when the server sends none, in which case progress stays 0
                // for the whole download.
                long fileSize = httpResponse.getEntity().getContentLength();
                BufferedInputStream bis = new BufferedInputStream(httpResponse.getEntity().getContent());
                // The same buffer is reused for every read, so the listener must copy or write out
                // the bytes before returning.
                byte[] data = new byte[8192];
                long haveRead = 0;
                int progress = 0;
                while (true) {
                    int read = bis.read(data);
                    if (read == -1) {
                        break;//end
                    } else {
                        haveRead += read;
                        if (fileSize > 0) {
                            // Percentage of bytes received so far; for example, 250 of 1000 bytes
                            // gives 25.
                            progress = (int) (((float) haveRead) / fileSize * 100);
                        }
                        downloadListener.onProgressChanged(data, 0, read, progress);
                    }
                }
            } else {
                throw AppException.http(statusCode);
            }
        } catch (IOException e) {
            // Read and connection failures map to network, while the HTTP status error and any
            // other runtime error map to run.
            throw AppException.network(e);
        } catch (Exception e) {
            throw AppException.run(e);
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }
    
    private static HttpClient createHttpClient(SmargateRequestPackage requestPackage) {
        HttpClient client = new DefaultHttpClient();
        HttpParams httpParams = client.getParams();
        
        // Disables the Expect: 100-continue handshake, so POST bodies are sent without waiting for
        // an interim response.
        httpParams.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
        
        Hashtable<String, Object> settings = requestPackage.getSettings();
        if (null != settings) {
            if (settings.containsKey("conn-timeout")) {
                // The settings value must be an Integer in milliseconds; any other type throws
                // ClassCastException here.
                HttpConnectionParams.setConnectionTimeout(httpParams, (Integer) settings.get("conn-timeout"));
            }
            if (settings.containsKey("socket-timeout")) {
                HttpConnectionParams.setSoTimeout(httpParams, (Integer) settings.get("socket-timeout"));
            }
        }
        return client;
    }
    
    private static HttpUriRequest createHttpUriRequest(SmargateRequestPackage requestPackage, String url) throws AppException {
        String prevUrl = requestPackage.getUrl(url);
        HttpUriRequest uriReq;
        
        String params = requestPackage.getGetRequestParams();
        if (requestPackage.getRequestType() == SmargateRequestPackage.TYPE_GET) {
            if (!TextUtils.isEmpty(params)) {
                uriReq = new HttpGet(prevUrl + "?" + params);
            } else {
                uriReq = new HttpGet(prevUrl);
            }
        } else {
            uriReq = new HttpPost(prevUrl);
            ((HttpPost) uriReq).setEntity(requestPackage.getPostRequestEntity());
        }
        Hashtable<String, Object> settings = requestPackage.getSettings();
        if (null != settings) {
            if (settings.containsKey("socket-timeout")) {
                // The socket timeout is applied to the request parameters as well as the client
                // parameters.
                HttpConnectionParams.setSoTimeout(uriReq.getParams(), (Integer) settings.get("socket-timeout"));
            }
        }
        
        Hashtable<String, String> headers = requestPackage.getRequestHeaders();
        if (headers != null && headers.size() > 0) {
            for (String key : headers.keySet()) {
                // Caller-supplied Connection and User-Agent headers are dropped, whatever their
                // case.
                if ("Connection".equalsIgnoreCase(key) || "User-Agent".equalsIgnoreCase(key)) {
                    //skip
                } else {
                    uriReq.setHeader(key, headers.get(key));
                }
            }
        }
        // Set after the loop, so Connection is always Keep-Alive on every request this method
        // builds.
        uriReq.setHeader("Connection", "Keep-Alive");
        
        return uriReq;
    }
    
    public interface IDownloadListener {
        
        /**
         * Receives each chunk as it arrives together with the running percentage, which is 0 when
         * the size is unknown.
         */
        void onProgressChanged(byte[] data, int offset, int count, int progress);
    }
    
}
