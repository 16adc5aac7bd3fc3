/*
 * Talks over HTTP to a course service on the loopback interface, using VConn.getRequest with query
 * maps. getCoursewareBeans fetches the courseware list for an argument string; when the request
 * fails, it starts the service through SmartPlayer under a per-user folder. preDownLoad and
 * preDownLoad2 send download operations coded by the DownloadOperation constants, and moveDownLoad
 * asks the service to clear the cache for one lesson or for all. Each method catches its failures
 * and reports them through its return value.
 */
package com.brinovo.smartgate.network.httptask;

import android.content.Context;

import com.brinovo.smartgate.GlobalParams;
import com.brinovo.smartgate.entity.CoursewareBean;
import com.brinovo.smartgate.entity.EntityFactory;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.network.VConn;
import com.brinovo.smartgate.utils.LogUtil;
import com.brinovo.smartgate.utils.SmartPlayer;
import com.brinovo.smartgate.utils.VCache;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基于HTTP的网络请求类
 * 
 */
public class CourseLocalServerHttpTask {
	
	public static final String VERSION="2.0.0.3";
	/**
	 * These values are sent as the OPT parameter; only 1, 2, 6 and 7 make preDownLoad require and
	 * send SMARTARGS.
	 */
	public static final int DownloadOperationStop = 0;
	public static final int DownloadOperationAdd = 1;
	public static final int DownloadOperationPause = 2;
	public static final int DownloadOperationStart = 3;
	public static final int DownloadOperationQueryAll=4;//查询所有正在下载的课件有哪些
	public static final int DownloadOperationQueryCurrent=5; //查询当前这个课件的下载进度
	public static final int DownloadOperationRemove=6;
	public static final int DownloadOperationRecover=7;
	
	/**
	 * Returns null when the request or parsing throws; the args are upper-cased before URL
	 * encoding.
	 */
	public static List<CoursewareBean> getCoursewareBeans(Context context,String SMARTARGS) {
		List<CoursewareBean> list = null;
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("callback", "PlayCourseCallback");
			map.put("SMARTARGS", URLEncoder.encode(SMARTARGS.toUpperCase(), "utf-8"));
			map.put("VERSION", VERSION);
			//http://127.0.0.1:32895/COURSEPLAY.NEWV?callback=PlayCourseCallback&SMARTARGS=BASE64_SMARTARGS&VERSION=2.0.0.3
			String s = VConn.getRequest(context, "http://127.0.0.1:32895/COURSEPLAY.NEWV", map);

			list = EntityFactory.createCoursewareBeans(s);
		} catch (Exception e) {
			//第一次无法连接到server，应该是没有开启本地server
			SmartPlayer smartPlayer=new SmartPlayer();
			// The service root is GlobalParams.dir_app plus the cached user's uid, or visitor when
			// no user is cached, e.g. dir_app/visitor.
			VUser user = VCache.getCacheUser(context);
			smartPlayer.SetSmartCloudServiceRoot(GlobalParams.dir_app+"/"+(user==null?"visitor":user.getUid()));
			smartPlayer.StartSmartCloudService();
		}
		return list;
	}

	/**
	 * objects[0] must be an Integer operation; for operations that need SMARTARGS, objects[1] must
	 * be a String. A null second element returns an empty string without any request, and a
	 * missing element or a wrong type ends in the catch, which also returns an empty string.
	 */
	public static String preDownLoad(Context context, Object ...objects) {
//		http://127.0.0.1:32895/PREDOWNLOAD.NEWV?callback=PlayCourseCallback&SMARTARGS=BASE64_SMARTARGS&VERSION=2.0.0.3&OPT=0 参数OPT 0：停止所有下载 1：增加下载 2：暂停下载 3：继续下载 4：查询所有下载任务 7：恢复下载 
		String s = null;
		try {
			int opt=(Integer)objects[0];
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("callback", "PlayCourseCallback");
			map.put("VERSION", VERSION);
			map.put("OPT", opt);
			// Operations 0, 3, 4 and 5 match no case and send only callback, VERSION and OPT.
			switch (opt) {
			case DownloadOperationAdd://增加下载任务
			case DownloadOperationPause://暂停下载
			case DownloadOperationRemove://删除下载任务
			case DownloadOperationRecover://恢复下载任务
				if(objects[1]!=null){
					map.put("SMARTARGS", URLEncoder.encode(((String)objects[1]).toUpperCase(), "utf-8"));
				}else{
					return "";
				}
				break;
			}
			
			s = VConn.getRequest(context, "http://127.0.0.1:32895/PREDOWNLOAD.NEWV",
					map);

		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e("CourseModel", "本地服务器出错 e.toString()="+
					e.toString());
			s = "";
		}
		return s;
	}
	
	/**
	 * Both ids are upper-cased. A null id throws inside the try, so the result is an empty string.
	 */
	public static String preDownLoad2(Context context,String lessonUID,String courseHash,int opt) {
//		http://127.0.0.1:32895/PREDOWNLOAD2.NEWV?LESSONUID=XX&COURSEHASH=XXX&OPT=0 
		String s = null;
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("LESSONUID",lessonUID.toUpperCase());
			map.put("COURSEHASH",courseHash.toUpperCase());
			map.put("OPT", opt);
			s = VConn.getRequest(context, "http://127.0.0.1:32895/PREDOWNLOAD2.NEWV",
					map);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e("CourseModel", "本地服务器出错 e.toString()="+
					e.toString());
			s = "";
		}
		return s;
	}
	
	public static String moveDownLoad(Context context) {
		return moveDownLoad(context, null);
	}
	
	/**
	 * A null lessonUID sends the request with no parameters. On failure the result stays null, not
	 * the empty string that the pre-download calls return.
	 */
	public static String moveDownLoad(Context context,String lessonUID) {
		//		http://127.0.0.1:32895/CLEARCACHE.NEWV?lessonUID=XXXXXX 
		String s = null;
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			if(lessonUID!=null){
				map.put("lessonUID",lessonUID);
			}
			s = VConn.getRequest(context, "http://127.0.0.1:32895/CLEARCACHE.NEWV",
					map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
}
