/*
 * Reads a newline-separated download status report from the local course server and turns each
 * line into a map of lesson UID, type and progress. It also declares native start, stop and
 * root-path calls. The static block loads the native library when the class is first initialized.
 * If loading fails, the error is only printed, so getDownLoadData still works.
 */
package com.brinovo.smartgate.utils;

import android.content.Context;
import android.text.TextUtils;

import com.brinovo.smartgate.network.httptask.CourseLocalServerHttpTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class SmartPlayer {

    /**
     * The whole response must consist only of letters, digits and the listed separator characters;
     * otherwise getDownLoadData returns null.
     */
    private static final Pattern pattern = Pattern.compile("[0-9a-zA-Z-|\\.\\n]+");

    public static List<Map<String, Object>> getDownLoadData(Context mContext) {
        int dataType;
        String lessonUID;
        float downlaodProgress;
        Map<String, Object> downlaodMap;
        List<Map<String, Object>> downlaodList = null;
        // Yields null when the response is empty or fails the pattern.
        String resp = CourseLocalServerHttpTask.preDownLoad(mContext, 4, null);
        if (!TextUtils.isEmpty(resp) && pattern.matcher(resp).matches()) {
            downlaodList = new ArrayList<>();
            String[] resps = resp.split("\n");
            for (String aResps : resps) {
                downlaodMap = new HashMap<>();
                // Each line is split on its first and last '|'. For "abc|2|0.5", the UID is "abc",
                // the type is 2 and the stored progress is 0.5 × 100 = 50.0.
                int p1 = aResps.indexOf("|");
                int p2 = aResps.lastIndexOf("|");
                lessonUID = aResps.substring(0, p1);
                dataType = Integer.parseInt(aResps.substring(p1 + 1, p2));
                downlaodProgress = Float.parseFloat(aResps.substring(p2 + 1)) * 100f;
                downlaodMap.put("lessonUID", lessonUID);
                downlaodMap.put("downloadType", dataType);
                downlaodMap.put("downlaodProgress", downlaodProgress);
                downlaodList.add(downlaodMap);
            }
        }
        return downlaodList;
    }

    public native int StartSmartCloudService();

    public native void StopSmartCloudService();

    public native void SetSmartCloudServiceRoot(String FileSystemRoot);

    static {
        try {
            System.loadLibrary("smartcloudservice");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
