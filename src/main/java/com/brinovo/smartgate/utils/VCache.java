package com.brinovo.smartgate.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brinovo.smartgate.entity.VUser;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.LinkedList;

public class VCache {
    private static final String USER_FILE_NAME = "volvo_local_user";

    private static VUser userCacheInMemory = null;//userCacheInMemory用于缓存登陆后的用户信息,放入内存,避免频繁读取文件以提升效率


    private static final String YUN_USER_FILE_NAME = "yun_local_user";

    private static VUser yunUserCacheInMemory = null;//yunUserCacheInMemory用于缓存登陆后的用户信息,放入内存,避免频繁读取文件以提升效率

    //调用此方法本地设置用户
    public static synchronized void setCacheUser(Context context, VUser user) {
        if (user == null) {
            throw new NullPointerException("User is null!");
        }
        userCacheInMemory = user;
        try {
            FileOutputStream fileOutputStream = context.openFileOutput(USER_FILE_NAME,
                    Context.MODE_PRIVATE);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(user);
            objectOutputStream.flush();
            objectOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //调用此方法本地设置优云用户
    public static synchronized void setCacheYunUser(Context context, VUser user) {
        if (user == null) {
            throw new NullPointerException("YunUser is null!");
        }
        yunUserCacheInMemory = user;
        try {
            FileOutputStream fileOutputStream = context.openFileOutput(YUN_USER_FILE_NAME,
                    Context.MODE_PRIVATE);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(user);
            objectOutputStream.flush();
            objectOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cacheUserInfo(Context context, VUser user, String serviceURL, String num, String userPassword) {
        SharedPreferences.Editor editor = context.getSharedPreferences("volvo_prefence", Context.MODE_PRIVATE).edit();
        editor.putString("login_auto_token", user.getLoginName());
        editor.putString("user_password", user.getLogin_password());
        editor.putString("user_uid", user.getUid());
        editor.putString("serviceURL", serviceURL);
        if (!TextUtils.isEmpty(num)) {
            editor.putString("user_num", num);
        }
        editor.putString("user_login_password", userPassword);
        editor.commit();
    }

    public static VUser getCacheUser(Context context) {
        if (userCacheInMemory == null) {
            try {
                FileInputStream fileInputStream = context.openFileInput(USER_FILE_NAME);
                ObjectInputStream objectInpuStream = new ObjectInputStream(fileInputStream);
                Serializable object = (Serializable) objectInpuStream.readObject();
                objectInpuStream.close();
                if (object != null) {
                    userCacheInMemory = (VUser) object;
                }
            } catch (Exception e) {
                e.printStackTrace();
                userCacheInMemory = new VUser();
            }
        }
        if (userCacheInMemory == null) {
            throw new NullPointerException("You must set local user first!!!");
        }
        return userCacheInMemory;
    }

    public static VUser getYunCacheUser(Context context) {
        if (yunUserCacheInMemory == null) {
            try {
                FileInputStream fileInputStream = context.openFileInput(YUN_USER_FILE_NAME);
                ObjectInputStream objectInpuStream = new ObjectInputStream(fileInputStream);
                Serializable object = (Serializable) objectInpuStream.readObject();
                objectInpuStream.close();
                if (object != null) {
                    yunUserCacheInMemory = (VUser) object;
                }
            } catch (Exception e) {
                e.printStackTrace();
                yunUserCacheInMemory = new VUser();
            }
        }
        if (yunUserCacheInMemory == null) {
            throw new NullPointerException("You must set local user first!!!");
        }
        return yunUserCacheInMemory;
    }

    public static VUser getCacheUserSafe(Context context) {
        VUser u = null;

        try {
            u = getCacheUser(context);
        } catch (Exception e) {
        }

        return u;
    }

    public static void setOfflineDown(Context context, String args, String Lid) {
        SharedPreferences.Editor editor = context.getSharedPreferences("volvo_prefence", Context.MODE_PRIVATE).edit();
        editor.putString(Lid, args);
        editor.commit();
    }

    public static String getOfflineDown(Context context, String Lid) {
        SharedPreferences sp = context.getSharedPreferences("volvo_prefence", Context.MODE_PRIVATE);
        String args = sp.getString(Lid, "");
        return args;
    }

    public static void deleteOfflineDown(Context context, String Lid) {
        SharedPreferences.Editor editor = context.getSharedPreferences("volvo_prefence", Context.MODE_PRIVATE).edit();
        editor.remove(Lid);
        editor.commit();
    }

    public static void deleteOfflineDown(Context context, LinkedList<String> list) {
        SharedPreferences.Editor editor = context.getSharedPreferences("volvo_prefence", Context.MODE_PRIVATE).edit();
        for (String Lid : list) {
            editor.remove(Lid);
        }
        editor.commit();
    }

    public static synchronized void cleanUserInfo(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("volvo_prefence", Context.MODE_PRIVATE).edit();
        editor.remove("login_auto_token");
        editor.remove("user_uid");
        editor.remove("user_password");
        editor.commit();
        userCacheInMemory = null;
    }

    public static synchronized void cleanServiceState(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("volvo_prefence", Context.MODE_PRIVATE).edit();
        editor.remove("service_state");
        editor.commit();
    }

    public static synchronized void cleanNotifyCount(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("volvo_prefence", Context.MODE_PRIVATE).edit();
        editor.remove("count");
        editor.commit();
    }

    /**
     * DESC：清除缓存文件
     */
    public static void cleanFileCache(Context context) {
        File file = context.getFilesDir();
        FileUtils.deleteAllFilesOfDir(file, false);
        FileUtils.deleteAllFilesOfDir(context.getCacheDir(), false);
    }

    public static void cleanLearnFileCache(String filePath) {
        File file = new File(filePath);
        FileUtils.deleteAllFilesOfDir(file, false);
    }

    public static String getCachePath(Context context) {
        File file = context.getFilesDir();
        File file2 = context.getCacheDir();

        String path = file2.getAbsolutePath();

        return path;
    }

    /**
     * DESC：清除Image Loader缓存
     */
    public static void cleanCache(Context context) {
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiscCache();
    }

    public static void setNewsUnreadCount(Context context, int count) {
        SharedPreferences.Editor editor = context.getSharedPreferences("volvo_prefence", Context.MODE_PRIVATE).edit();
        editor.putInt("news_unread_count", count);
        editor.commit();
    }

    public static void setNewsUnreadCountUpdateTime(Context context, long time) {
        SharedPreferences.Editor editor = context.getSharedPreferences("volvo_prefence", Context.MODE_PRIVATE).edit();
        editor.putLong("news_update_date", time);
        editor.commit();
    }

    public static int getNewsUnreadCount(Context context) {
        SharedPreferences sp = context.getSharedPreferences("volvo_prefence", Context.MODE_PRIVATE);
        int count = sp.getInt("news_unread_count", 0);
        return count;
    }

    public static long getNewsUnreadUpdateTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences("volvo_prefence", Context.MODE_PRIVATE);
        long count = sp.getLong("news_update_date", 0);
        return count;
    }

    public static void clearNewsUnreadCountRecord(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("volvo_prefence", Context.MODE_PRIVATE).edit();

        editor.putLong("news_update_date", 0);
        editor.putInt("news_unread_count", 0);

        editor.commit();
    }
}
