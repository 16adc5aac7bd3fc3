/*
 * Sends a doElective call to the lesson service and turns its JSON reply into a
 * CourseChooseResponse. request URL-encodes its arguments into a parameter table and hands it to
 * SmargateHttpClient together with a response package. It then copies the request package's time
 * onto the response and lets the response package parse the stored reply bytes into that response.
 * The time has to be on the response before parsing, because the parser accepts the data fields
 * only when the reply's timeStamp equals it.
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

public class CourseChooseTask {
    /**
     * Returns null only when encoding fails or the client throws AppException; otherwise it
     * returns a response whose ok flag carries the outcome. All five string arguments are
     * required: a null value cannot go into the Hashtable, so it ends in a NullPointerException
     * that the catch clauses here do not handle.
     */
    public CourseChooseResponse request(String basicUrl, String userUid,
            String lessonUid, String isAllowElective, String isAllowApprove,
            String hasGrade) {

        try {
            // The capacity of 1 is only a starting size; the table grows as the seven entries are
            // added.
            final Hashtable<String, Object> params = new Hashtable<String, Object>(
                    1);
            params.put("methodName", URLEncoder.encode("doElective", "utf-8"));
            params.put("userUid", URLEncoder.encode(userUid, "utf-8"));
            params.put("lessonUid", URLEncoder.encode(lessonUid, "utf-8"));
            params.put("isAllowElective",
                    URLEncoder.encode(isAllowElective, "utf-8"));
            params.put("isAllowApprove",
                    URLEncoder.encode(isAllowApprove, "utf-8"));
            params.put("hasGrade", URLEncoder.encode(hasGrade, "utf-8"));
            params.put("iver", URLEncoder.encode("1.0", "utf-8"));

            HttpRequestPackage requestPackage = new HttpRequestPackage();
            SmargateResponsePackage responsePackage = new CourseChooseResponsePackage();
            CourseChooseResponse response = new CourseChooseResponse();

            requestPackage.setParams(params);

            SmargateHttpClient.request(requestPackage, responsePackage,
                    basicUrl);

            // This must come before getResponseData. If the time were still null, time.equals in
            // the parser would throw, the exception would be caught, and even a good reply would
            // be marked not ok.
            response.setTime(requestPackage.getTime());

            responsePackage.getResponseData(response);

            return response;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (AppException e) {
            e.printStackTrace();
        }

        // Reached only after one of the two caught exceptions, so callers must check for null.
        return null;

    }

    private class CourseChooseResponsePackage implements
            SmargateResponsePackage<CourseChooseResponse> {

        /**
         * Raw reply bytes, stored by setContext. If setContext was never called, this stays null
         * and getResponseData marks the response not ok.
         */
        private byte[] data;

        @Override
        public void setContext(byte[] data) {
            this.data = data;
        }

        @Override
        public void getResponseData(CourseChooseResponse appsHttpResponse) {
            if (null != data && data.length > 0) {
                try {
                    // Decodes the bytes with the platform default charset.
                    String responseData = new String(data);
                    if (!TextUtils.isEmpty(responseData)) {
                        JSONObject object = new JSONObject(responseData);
                        String time = appsHttpResponse.getTime();
                        appsHttpResponse.setErrorMsg(object
                                .optString("errorMsg"));
                        // optBoolean gives false when isSuccess is absent, so such a reply counts
                        // as a failure.
                        boolean isSuccess = object.optBoolean("isSuccess");
                        appsHttpResponse.setOk(isSuccess);
                        String locTime = object.optString("timeStamp");
                        // only accept data whose timestamp matches the request's
                        if (isSuccess && time.equals(locTime)) {
                            JSONObject dataObject = object.optJSONObject("data");

                            appsHttpResponse.setMsg(dataObject.optString("msg"));
                            appsHttpResponse.setLesson_Uid(dataObject.optString("lesson_Uid"));
                            appsHttpResponse.setElective_lessonStatus(dataObject.optString("elective_lessonStatus"));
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

        @Override
        public HttpEntity getPostRequestEntity() {
            // No entity is supplied; the request content comes only from the params set in
            // request.
            return null;
        }

        @Override
        public int getRequestType() {
            return 1;
        }

        @Override
        public String getUrl(String baseUrl) {
            // String.valueOf turns a null base into the text "null". A base of x gives
            // x/user/mobileservice/LessonService.ashx, and a base ending in a slash gives a double
            // slash.
            return new StringBuilder(String.valueOf(baseUrl)).append(
                    "/user/mobileservice/LessonService.ashx").toString();
        }
    }

    /**
     * Result returned by request. As a non-static inner class, each instance is tied to a
     * CourseChooseTask. Its own fields stay null unless the reply passed both the success check
     * and the timestamp check.
     */
    public class CourseChooseResponse extends HttpResponse {
        private static final long serialVersionUID = -4462924155676817871L;
        private String msg;
        private String lesson_Uid;
        private String elective_lessonStatus;

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getLesson_Uid() {
            return lesson_Uid;
        }

        public void setLesson_Uid(String lesson_Uid) {
            this.lesson_Uid = lesson_Uid;
        }

        public String getElective_lessonStatus() {
            return elective_lessonStatus;
        }

        public void setElective_lessonStatus(String elective_lessonStatus) {
            this.elective_lessonStatus = elective_lessonStatus;
        }

    }

}
