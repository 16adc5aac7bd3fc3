/*
 * Asks the lesson service for one lesson's details with a getLessonInfo call and parses the reply
 * into a CourseDetailResponse that holds a CourseDetailBean. request URL-encodes the required and
 * optional arguments, sends them through SmargateHttpClient, and copies the request package's time
 * onto the response. It then has the response package parse the reply bytes. The bean is built
 * from the reply only when isSuccess is true and the reply's timeStamp equals that copied time, so
 * the time must be set before parsing.
 */
package com.brinovo.smartgate.network.httptask;

import android.text.TextUtils;

import com.brinovo.smartgate.entity.CourseDetailBean;
import com.brinovo.smartgate.entity.EntityFactory;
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

public class CourseDetailTask {
    /**
     * userUid, lessonUid and lessonCategoryUid are required, because a null value cannot go into
     * the Hashtable and the resulting exception is not caught. trainUid and isElective are
     * optional. Returns null only on an encoding failure or an AppException.
     */
    public CourseDetailResponse request(String basicUrl, String userUid,
            String lessonUid, String trainUid, String isElective, String lessonCategoryUid) {

        try {
            final Hashtable<String, Object> params = new Hashtable<String, Object>(
                    1);
            params.put("methodName",
                    URLEncoder.encode("getLessonInfo", "utf-8"));
            params.put("userUid", URLEncoder.encode(userUid, "utf-8"));
            params.put("lessonUid", URLEncoder.encode(lessonUid, "utf-8"));
            // An empty or null trainUid omits the parameter.
            if (!TextUtils.isEmpty(trainUid)) {
                params.put("trainUid", URLEncoder.encode(trainUid, "utf-8"));
            }
            // Calling equals on the literal keeps a null isElective from throwing. Any other
            // value, including null, leaves electiveLessonStatus out of the request.
            if ("已选修".equals(isElective)) {
                params.put("electiveLessonStatus",
                        URLEncoder.encode(isElective, "utf-8"));
            }
            // lessonCategoryUid is always sent, under the key lessonType.
            params.put("lessonType",
                    URLEncoder.encode(lessonCategoryUid, "utf-8"));
            params.put("iver", URLEncoder.encode("1.0", "utf-8"));

            HttpRequestPackage requestPackage = new HttpRequestPackage();
            SmargateResponsePackage responsePackage = new CourseDetailResponsePackage();
            CourseDetailResponse response = new CourseDetailResponse();

            requestPackage.setParams(params);

            SmargateHttpClient.request(requestPackage, responsePackage,
                    basicUrl);

            // Needed before parsing; with a null time, time.equals would throw, and the catch
            // would mark even a good reply not ok.
            response.setTime(requestPackage.getTime());

            responsePackage.getResponseData(response);

            return response;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (AppException e) {
            e.printStackTrace();
        }

        // Reached only after a caught exception; callers must null-check.
        return null;

    }

    private class CourseDetailResponsePackage implements
            SmargateResponsePackage<CourseDetailResponse> {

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
        public void getResponseData(CourseDetailResponse appsHttpResponse) {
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

                            appsHttpResponse.setMsg(dataObject.optString("msg"));

                            // The bean is built from the inkey object. A null result from the
                            // factory leaves courseDetailBean unset.
                            CourseDetailBean mCenterBeans = EntityFactory.createCourseDetail(dataObject.optJSONObject("inkey"));
                            if (mCenterBeans != null) {
                                appsHttpResponse.setCourseDetailBean(mCenterBeans);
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
            // No entity; the request content comes only from the params.
            return null;
        }

        @Override
        public int getRequestType() {
            return 1;
        }

        @Override
        public String getUrl(String baseUrl) {
            // The service path is appended to the base as given; String.valueOf turns a null base
            // into the text "null".
            return new StringBuilder(String.valueOf(baseUrl)).append(
                    "/user/mobileservice/LessonService.ashx").toString();
        }
    }

    /**
     * Result of request; a non-static inner class, so each instance belongs to a CourseDetailTask.
     */
    public class CourseDetailResponse extends HttpResponse {
        private static final long serialVersionUID = -4462924155676817871L;
        private String msg;
        /**
         * Null unless the success check and the timestamp check both passed and the factory
         * returned a bean.
         */
        private CourseDetailBean courseDetailBean;

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public CourseDetailBean getCourseDetailBean() {
            return courseDetailBean;
        }

        public void setCourseDetailBean(CourseDetailBean courseDetailBean) {
            this.courseDetailBean = courseDetailBean;
        }

    }

}
