/*
 * Requests one page of lesson evaluations from the lesson service and parses the reply into a
 * CourseCommentResponse that holds a CourseComment list and a total page count. request builds
 * URL-encoded parameters, including the paging values and an optional sort key, and sends them
 * through SmargateHttpClient. It stamps the response with the request package's time and then has
 * the response package parse the reply bytes. The parser fills the page data only when the reply
 * reports success and echoes that same time as its timeStamp.
 */
package com.brinovo.smartgate.network.httptask;

import android.text.TextUtils;

import com.brinovo.smartgate.entity.CourseComment;
import com.brinovo.smartgate.entity.EntityFactory;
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

public class CourseCommentTask {
    /**
     * Convenience overload that passes a null levelDesc, so no orderBy parameter is sent.
     */
    public CourseCommentResponse request(String basicUrl, String userUid,
            String lessonUid, int pageIndex, int pageNum) {
        return request(basicUrl, userUid, lessonUid, pageIndex, pageNum, null);
    }

    /**
     * pageIndex and pageNum are sent as decimal text under pageIndex and pNum; for example, 2 and
     * 10 become "2" and "10". userUid and lessonUid must not be null, because a null value cannot
     * be stored in the Hashtable and the resulting NullPointerException is not caught here.
     * Returns null only on an encoding failure or an AppException.
     */
    public CourseCommentResponse request(String basicUrl, String userUid,
            String lessonUid, int pageIndex, int pageNum, String levelDesc) {

        try {
            final Hashtable<String, Object> params = new Hashtable<String, Object>(
                    1);
            params.put("methodName",
                    URLEncoder.encode("getLessonEvaluationList", "utf-8"));
            params.put("userUid", URLEncoder.encode(userUid, "utf-8"));
            params.put("pageIndex",
                    URLEncoder.encode(String.valueOf(pageIndex), "utf-8"));
            params.put("pNum",
                    URLEncoder.encode(String.valueOf(pageNum), "utf-8"));
            params.put("lessonUid", URLEncoder.encode(lessonUid, "utf-8"));
            // A null or empty levelDesc omits orderBy entirely rather than sending an empty value.
            if (!TextUtils.isEmpty(levelDesc)) {
                params.put("orderBy", URLEncoder.encode(levelDesc, "utf-8"));
            }
            params.put("iver", URLEncoder.encode("1.0", "utf-8"));

            HttpRequestPackage requestPackage = new HttpRequestPackage();
            SmargateResponsePackage responsePackage = new CourseCommentResponsePackage();
            CourseCommentResponse response = new CourseCommentResponse();

            requestPackage.setParams(params);

            SmargateHttpClient.request(requestPackage, responsePackage,
                    basicUrl);

            // Must happen before parsing, since the parser compares this time with the reply's
            // timeStamp; a null time would throw and be turned into ok false.
            response.setTime(requestPackage.getTime());

            responsePackage.getResponseData(response);

            return response;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (AppException e) {
            e.printStackTrace();
        }

        // Reached only after a caught exception; callers must null-check the result.
        return null;

    }

    private class CourseCommentResponsePackage implements
            SmargateResponsePackage<CourseCommentResponse> {

        /**
         * Reply bytes stored by setContext; if they are null or empty, getResponseData marks the
         * response not ok.
         */
        private byte[] data;

        @Override
        public void setContext(byte[] data) {
            this.data = data;
        }

        @Override
        public void getResponseData(CourseCommentResponse appsHttpResponse) {
            if (null != data && data.length > 0) {
                try {
                    String responseData = new String(data);
                    if (!TextUtils.isEmpty(responseData)) {
                        JSONObject object = new JSONObject(responseData);
                        String time = appsHttpResponse.getTime();
                        appsHttpResponse.setErrorMsg(object
                                .optString("errorMsg"));
                        boolean isSuccess = object.optBoolean("isSuccess");
                        appsHttpResponse.setOk(isSuccess);
                        String locTime = object.optString("timeStamp");
                        // only accept data whose timestamp matches the request's
                        if (isSuccess && time.equals(locTime)) {
                            JSONObject dataObject = object.optJSONObject("data");

                            appsHttpResponse.setMsg(dataObject
                                    .optString("msg"));
                            // optInt gives 0 when totalPageNum is absent.
                            appsHttpResponse.setTotalPageNum(dataObject
                                    .optInt("totalPageNum"));

                            List<CourseComment> mCenterBeans = EntityFactory
                                    .createCourseComments(dataObject
                                            .optJSONArray("inkey"));
                            // A null list from the factory leaves courseComments null, not empty,
                            // so readers of the response must handle null.
                            if (mCenterBeans != null) {
                                appsHttpResponse
                                        .setCourseComments(mCenterBeans);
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

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public int getRequestType() {
            return 1;
        }

        @Override
        public String getUrl(String baseUrl) {
            // A null baseUrl becomes the text "null" through String.valueOf, and the fixed service
            // path is appended unchanged.
            return new StringBuilder(String.valueOf(baseUrl)).append(
                    "/user/mobileservice/LessonService.ashx").toString();
        }
    }

    /**
     * Result of request; a non-static inner class, so each instance belongs to a
     * CourseCommentTask. Its own fields keep their defaults (null, or 0 for totalPageNum) unless
     * the success and timestamp checks both passed.
     */
    public class CourseCommentResponse extends HttpResponse {
        private static final long serialVersionUID = -4462924155676817871L;
        private String msg;
        /**
         * Null unless a matching reply gave a non-null list from EntityFactory.
         */
        private List<CourseComment> courseComments;
        private int totalPageNum;

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public List<CourseComment> getCourseComments() {
            return courseComments;
        }

        public void setCourseComments(List<CourseComment> courseComments) {
            this.courseComments = courseComments;
        }

        public int getTotalPageNum() {
            return totalPageNum;
        }

        public void setTotalPageNum(int totalPageNum) {
            this.totalPageNum = totalPageNum;
        }
    }
}
