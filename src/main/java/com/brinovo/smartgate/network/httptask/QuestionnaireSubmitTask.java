/*
 * Submits a questionnaire answer to the questionnaire service as a signed, URL-encoded form POST
 * and turns the JSON reply into a QuestionnaireSubmitResponse. request builds the form fields and
 * a SHA-1 signature over the raw field values. It hands a HttpRequestPackage and a response
 * package to SmargateHttpClient, then stamps the response with the request timestamp before asking
 * the response package to parse. The parser only takes the reply's payload when the server echoes
 * that same timestamp, so setTime must run before getResponseData.
 */
package com.brinovo.smartgate.network.httptask;

import android.text.TextUtils;

import com.brinovo.smartgate.VApplication;
import com.brinovo.smartgate.imagedownload.utils.AbstractRequestPackage;
import com.brinovo.smartgate.imagedownload.utils.AppException;
import com.brinovo.smartgate.imagedownload.utils.SmargateHttpClient;
import com.brinovo.smartgate.imagedownload.utils.SmargateResponsePackage;
import com.brinovo.smartgate.network.HttpResponse;
import com.brinovo.smartgate.utils.RandomUtils;
import com.brinovo.smartgate.utils.STextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 提交问卷任务
 */
public class QuestionnaireSubmitTask
{
    public QuestionnaireSubmitTask() {}

    /**
     * Returns null when encoding fails or SmargateHttpClient throws AppException; otherwise
     * returns a response whose isOk reflects the server reply. Each argument and the login token
     * pass through URLEncoder.encode, which throws NullPointerException on null, and that
     * exception is not caught here.
     */
    public QuestionnaireSubmitResponse request(String baseUrl,
                                   String userAnswer,
                                   String quesnaireUid,
                                   String userUid,
                                   String paperUid) {
        try {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("methodName", "SumbitQuesnaire"));
            params.add(new BasicNameValuePair("userAnswer", URLEncoder.encode(userAnswer, "utf-8")));
            params.add(new BasicNameValuePair("quesnaireUid", URLEncoder.encode(quesnaireUid, "utf-8")));
            params.add(new BasicNameValuePair("userUid", URLEncoder.encode(userUid, "utf-8")));
            params.add(new BasicNameValuePair("paperUid", URLEncoder.encode(paperUid, "utf-8")));
            // The same timestamp string is sent as a field, included in the signature, and later
            // compared with the timeStamp echoed in the reply.
            String timeStamp = String.valueOf(System.currentTimeMillis());
            params.add(new BasicNameValuePair("timeStamp",  URLEncoder.encode(timeStamp, "utf-8")));
            String randomStr = RandomUtils.getRandomString();
            params.add(new BasicNameValuePair("nonce", URLEncoder.encode(randomStr, "utf-8")));
            params.add(new BasicNameValuePair("iver", URLEncoder.encode("1.0", "utf-8")));
            params.add(new BasicNameValuePair("loginToken", URLEncoder.encode(VApplication.getInstance().getLoginToken(), "utf-8")));
            // The comparator reverses natural order, so keys iterate descending: userUid,
            // userAnswer, timeStamp, quesnaireUid, paperUid, nonce, loginToken, iver. The
            // signature depends on this exact order.
            TreeMap<String, String> tm = new TreeMap<>(new Comparator<String>() {
                public int compare(String arg0, String arg1) {
                    return arg1.compareTo(arg0);
                }
            });
            // The signed map holds the raw, unencoded values, while the form fields above carry
            // the URL-encoded ones.
            tm.put("userAnswer", userAnswer);
            tm.put("quesnaireUid", quesnaireUid);
            tm.put("userUid", userUid);
            tm.put("paperUid", paperUid);
            tm.put("timeStamp", timeStamp);
            tm.put("nonce", randomStr);
            tm.put("iver", "1.0");
            tm.put("loginToken", VApplication.getInstance().getLoginToken());

            String mySign = "";
            Iterator it = tm.keySet().iterator();
            StringBuilder sb = new StringBuilder();
            String key;
            // Only values are concatenated, never keys; with userUid "u1" and userAnswer "A1", the
            // string starts "u1A1" and continues with the timestamp value.
            while (it.hasNext()) {
                key = (String)it.next();
                sb.append(tm.get(key));
            }
            // A fixed suffix is appended before hashing with STextUtils.SHA1; the resulting sign
            // field is added last and is not itself part of the hashed text.
            sb.append("SIGN_SECRET_PLACEHOLDER");
            mySign= STextUtils.SHA1(sb.toString());
            params.add(new BasicNameValuePair("sign", mySign));

            HttpEntity requestEntity = new UrlEncodedFormEntity(params, "utf-8");
            HttpRequestPackage httpRequest = new HttpRequestPackage(requestEntity);
            SmargateResponsePackage httpResponse = new QuestionnaireSubmitResponsePackage();
            QuestionnaireSubmitResponse response = new QuestionnaireSubmitResponse();
            SmargateHttpClient.request(httpRequest, httpResponse, baseUrl);
            // setTime has to come before getResponseData because the parser compares this value
            // with the reply's timeStamp.
            response.setTime(timeStamp);
            httpResponse.getResponseData(response);
            return response;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (AppException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Carries the prebuilt form entity and fixes the endpoint path appended to baseUrl.
     */
    private class HttpRequestPackage extends AbstractRequestPackage {

        private HttpEntity entity = null;

        public HttpRequestPackage(HttpEntity entity) {
            this.entity = entity;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return entity;
        }

        @Override
        public String getUrl(String baseUrl) {
            // String.valueOf turns a null baseUrl into the text "null" instead of throwing.
            return new StringBuilder(String.valueOf(baseUrl)).append("/user/mobileservice/QnsService.ashx").toString();
        }

        @Override
        public int getRequestType() {
            return 2;
        }
    }

    /**
     * Keeps the raw reply bytes passed in through setContext and parses them only when
     * getResponseData is called.
     */
    private class QuestionnaireSubmitResponsePackage implements
            SmargateResponsePackage<QuestionnaireSubmitResponse>
        {
            private byte[] data;

            @Override
            public void setContext(byte[] data) {
                this.data = data;
            }

            @Override
            public void getResponseData(QuestionnaireSubmitResponse response) {
                // Missing or empty bytes mark the response as failed. When isSuccess is true and
                // the timestamps match but data is absent, optJSONObject returns null, and the
                // resulting exception is caught and sets isOk to false.
                if (data != null && data.length > 0) {
                    try {
                        // new String(data) decodes with the platform default charset.
                        String json = new String(data);
                        if (!TextUtils.isEmpty(json)) {
                            JSONObject jo = new JSONObject(json);
                            String timeStamp = response.getTime();
                            // errorMsg and isOk are set from the reply even when the timestamps
                            // differ; only msg is withheld in that case.
                            response.setErrorMsg(jo.optString("errorMsg"));
                            boolean isOk = jo.optBoolean("isSuccess");
                            response.setOk(isOk);
                            String timeCode = jo.optString("timeStamp");
                            if (isOk && timeStamp.equals(timeCode)) {
                                JSONObject data = jo.optJSONObject("data");
                                response.setMsg(data.optString("msg"));
                            }
                        }
                    } catch (Exception e) {
                        response.setOk(false);
                    }
                } else {
                    response.setOk(false);
                }
            }
        }

    /**
     * 请求返回结果
     */
    public class QuestionnaireSubmitResponse extends HttpResponse
    {
        private static final long serialVersionUID = -4462924155676817871L;
        /**
         * Stays null unless the reply succeeded with a matching timestamp.
         */
        private String msg;

        public QuestionnaireSubmitResponse() {}

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }
}
