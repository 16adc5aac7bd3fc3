/*
 * Holds version and package helpers. They compare dotted version strings, read this app's version
 * name and code, check whether a package is installed, and launch that package or a URL. openApp
 * calls checkAppExistSimple before it builds its launch intent. The lookup methods each catch
 * their own failure and return an empty string, 0 or false.
 */
package com.brinovo.smartgate.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.widget.SToast;

import java.util.List;

public class VersionUtils {
    /**
     * Returns true only when newV is numerically greater. Parts are compared left to right, with
     * the shorter version padded with zeros: "1.2" against "1.2.1" becomes [1,2,0] against
     * [1,2,1], which gives true. Identical strings return false at once.
     */
    public static boolean isNew(String oldV, String newV) {
        if (!oldV.equals(newV)) {
            String[] oldC = oldV.split("\\.");
            String[] newC = newV.split("\\.");
            int num = newC.length > oldC.length ? newC.length : oldC.length;
            int[] oldI = fix(oldC, num);
            int[] newI = fix(newC, num);
            for (int i = 0; i < num; i++) {
                if (newI[i] > oldI[i]) {
                    return true;
                } else if (newI[i] < oldI[i]) {
                    return false;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Builds an array of length num and leaves the trailing slots at 0. A part that is not a
     * decimal integer makes Integer.valueOf throw NumberFormatException out of isNew.
     */
    private static int[] fix(String[] oriS, int num) {
        int[] newS = new int[num];
        for (int i = 0; i < oriS.length; i++) {
            newS[i] = Integer.valueOf(oriS[i]);
        }
        return newS;
    }

    /**
     * With b true, the name is formatted through R.string.app_version together with the version
     * code. A failed lookup returns the empty string.
     */
    public static String getVolvoVersionName(Context context, boolean b) {
        String versionName = "";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            if (b) {
                versionName = context.getString(R.string.app_version,
                        pi.versionName, pi.versionCode);
            } else {
                versionName = pi.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    public static int getVolvoVersionCode(Context context) {
        int versionCode = 0;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }


    //检查应用是否存在
    public static boolean checkAppExistSimple(Context context, String pname) {
        boolean bisResult = false;
        if (pname == null || "".equals(pname))
            return false;
        // The package counts as installed only when the lookup succeeds and reports the same
        // package name. Any exception, including a missing package, yields false.
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(pname,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            if (pi != null) {
                bisResult = true;
                if (!pname.equals(pi.packageName))
                    bisResult = false;
            }
        } catch (Exception e) {
            bisResult = false;
        }
        return bisResult;
    }

    public static void openApp(Context context, String pckName) {
        final Context mContext = context;
        try {
            if (TextUtils.isEmpty(pckName)) {
                return;
            }
            if (checkAppExistSimple(context, pckName)) {
                PackageManager packageManager = mContext.getPackageManager();
                Intent intent = packageManager.getLaunchIntentForPackage(pckName);
                if (intent != null) {
                    // Resolves the launch intent and starts the first matching activity through an
                    // explicit component. FLAG_ACTIVITY_NEW_TASK is needed because the context
                    // need not be an Activity.
                    List<ResolveInfo> list = mContext.getPackageManager().queryIntentActivities(intent, 0);
                    if (list != null && list.size() > 0) {
                        ResolveInfo info = list.iterator().next();
                        if (info != null) {

                            //获取到将要启动的Activity名字，一般为MainActivity
                            ComponentName cn = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                            Intent launchIntent = new Intent();
                            launchIntent.setComponent(cn);
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(launchIntent);
                        }
                    }
                    // Once a launch intent exists, the method returns here without a toast, even
                    // if no activity resolved.
                    return;
                }
            }
            // Reached when the package is missing or has no launch intent.
            SToast.makeText(context, "该应用已卸载", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            SToast.makeText(mContext, "该应用不能正常启动", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    public static void openNetUrl(String url, Context context) {
        // Hands the URI to whichever app handles ACTION_VIEW for it, in a new task.
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }
}
