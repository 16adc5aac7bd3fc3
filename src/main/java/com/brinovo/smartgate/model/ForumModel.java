/*
 * Builds forum and lesson-discussion requests for the signed-in user and sends them through VConn,
 * either as GET parameter maps or as multipart POST bodies. It turns the JSON replies into beans
 * or maps, or hands back the raw string. Every request carries the user's URL-encoded key and uid
 * plus sPlat set to 1, and goes to a path appended to the user's service URL. Most methods catch
 * any exception, print it and return null, so callers must treat null as failure. The three read
 * methods turn a server failure into a bean that holds only errorMsg.
 */
package com.brinovo.smartgate.model;

import android.content.Context;
import android.text.TextUtils;

import com.brinovo.smartgate.VConstance;
import com.brinovo.smartgate.entity.EntityFactory;
import com.brinovo.smartgate.entity.ForumSecondListBean;
import com.brinovo.smartgate.entity.TopicDetialBean;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.network.VConn;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no fields, and each method is static and builds its own request, so the methods share no
 * state and need no call order.
 */
public class ForumModel {
	/**
	 * 获取搜索到的首页数据
	 * 
	 * @return
	 */
	public static List<ForumSecondListBean> getSearchNewList(Context context,
			VUser user, String searchStr, String searchType) {
		// Stays null if the request, URL encoding or JSON parsing throws, so callers get null
		// rather than an empty list on any failure.
		List<ForumSecondListBean> bindnumberlsit = null;
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("method", "Search");
			// The one-argument URLEncoder.encode uses the platform default charset. A null key or
			// uid throws here, which the catch turns into a null result. searchStr and type are
			// sent without encoding.
			params.put("key", URLEncoder.encode(user.getKey()));
			params.put("userUid", URLEncoder.encode(user.getUid()));
			params.put("searchStr", searchStr);
			params.put("type", searchType);
			params.put("sPlat", 1);
			String str = VConn.getRequest(context, user.getServiceUrl()
					+ "/user/mobileservice/mobileForumService.ashx", params);

			// Failure is detected by an exact prefix match, so the reply must begin with
			// [{"isSuccess":false with no leading whitespace. Any other shape goes to the list
			// parser, and a null reply throws here and ends as null.
			if (str.startsWith("[{\"isSuccess\":false")) {
				JSONArray loginjsonarray = new JSONArray(str);
				JSONObject loginobj = loginjsonarray.getJSONObject(0);
				// The failure comes back as a one-element list whose only bean carries errorMsg,
				// so callers must check the first item's error message before treating the items
				// as search results.
				ForumSecondListBean forumSecondListBean = new ForumSecondListBean();
				forumSecondListBean.setErrorMsg(loginobj.optString("errorMsg"));
				bindnumberlsit = new ArrayList<ForumSecondListBean>();
				bindnumberlsit.add(forumSecondListBean);
			} else {
				JSONArray jsonarray = new JSONArray(str);
				bindnumberlsit = EntityFactory.createForumSecondList(jsonarray);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bindnumberlsit;
	}

	/**
	 * 获取论坛详情，包含论坛评论内容
	 * 
	 * @return
	 */
	public static TopicDetialBean getTopicDetialList(Context context,
			VUser user, String topicUid, int pageIndex, int pNum) {
		TopicDetialBean topicDetialBean = null;
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("method", "TopicDetailView");
			params.put("key", URLEncoder.encode(user.getKey()));
			params.put("userUid", URLEncoder.encode(user.getUid()));
			params.put("topicUid", URLEncoder.encode(topicUid));
			params.put("pageIndex", pageIndex);
			params.put("pNum", pNum);
			params.put("sPlat", 1);
			String str = VConn.getRequest(context, user.getServiceUrl()
					+ "/user/mobileservice/mobileforumservice.ashx", params);
			// Same literal-prefix failure check as the search call; a failure yields a bean with
			// only errorMsg set and no topic or replies.
			if (str.startsWith("[{\"isSuccess\":false")) {
				JSONArray loginjsonarray = new JSONArray(str);
				JSONObject loginobj = loginjsonarray.getJSONObject(0);
				topicDetialBean = new TopicDetialBean();
				topicDetialBean.setErrorMsg(loginobj.optString("errorMsg"));
			} else {
				JSONArray jsonarray = new JSONArray(str);
				// Page 1 parses the whole topic with its first replies via createTopicDetail.
				// Later pages build a bare bean holding only the reply list. A pageIndex of 0 or
				// -1 matches neither branch, so the method returns null even for a good reply.
				if (pageIndex == 1) {
					topicDetialBean = EntityFactory.createTopicDetail(context,
							jsonarray);
				} else {
					if (pageIndex > 1) {
						topicDetialBean = new TopicDetialBean();
						topicDetialBean.setReplaylist(EntityFactory
								.createReplyDetail(context, jsonarray));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return topicDetialBean;
	}

	/**
	 * 课程中的讨论帖
	 * 
	 * @return
	 */
	public static TopicDetialBean getTopicDetialFromLesson(Context context,
			VUser user, String topicCon, String lessonUid,String forumUid, int pageIndex,
			int pNum) {
		// Same parsing and paging rules as getTopicDetialList, but the request goes to
		// LessonService.ashx and adds the lesson uid, topic content and forum uid. A null value
		// among these makes URLEncoder throw, so the method returns null.
		TopicDetialBean topicDetialBean = null;
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("method", "getLessonDiscussList");
			params.put("key", URLEncoder.encode(user.getKey()));
			params.put("userUid", URLEncoder.encode(user.getUid()));
			params.put("lessonUid", URLEncoder.encode(lessonUid));
			params.put("topicCon", URLEncoder.encode(topicCon));
			params.put("forumUid", URLEncoder.encode(forumUid));
			params.put("pageIndex", pageIndex);
			params.put("pNum", pNum);
			params.put("sPlat", 1);
			String str = VConn.getRequest(context, user.getServiceUrl()
					+ "/user/mobileservice/LessonService.ashx", params);
			if (str.startsWith("[{\"isSuccess\":false")) {
				JSONArray loginjsonarray = new JSONArray(str);
				JSONObject loginobj = loginjsonarray.getJSONObject(0);
				topicDetialBean = new TopicDetialBean();
				topicDetialBean.setErrorMsg(loginobj.optString("errorMsg"));
			} else {
				JSONArray jsonarray = new JSONArray(str);
				// As in getTopicDetialList, only pageIndex 1 parses the topic itself, pageIndex
				// above 1 returns replies only, and anything below 1 leaves the result null.
				if (pageIndex == 1) {
					topicDetialBean = EntityFactory.createTopicDetail(context,
							jsonarray);
				} else {
					if (pageIndex > 1) {
						topicDetialBean = new TopicDetialBean();
						topicDetialBean.setReplaylist(EntityFactory
								.createReplyDetail(context, jsonarray));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return topicDetialBean;
	}

	/**
	 * 发布话题和回复话题的方法
	 * 
	 * @param context
	 * @param title
	 * @param content
	 * @param replyUid
	 * @return
	 */
	public static Map<String, Object> publishOrReplay(Context context,
			VUser user, String title, String content, String replyUid,
			String forumUid, String isAnonymity, String forumTypeCode,
			File file, String name) {
		// Stays null on any exception, including a missing file or a reply that is not a JSON
		// array, so a non-null map means the server answered in the expected shape.
		Map<String, Object> publishOrReplay = null;
		try {
			MultipartEntity reqEntity = new MultipartEntity();
			// Text fields are URL-encoded first and then wrapped as UTF-8 string parts;
			// isAnonymity and forumTypeCode are wrapped as given without encoding.
			StringBody method = new StringBody("PublishOrReplyTopic",
					VConstance.UTF_8);
			StringBody key = new StringBody(URLEncoder.encode(user.getKey()),
					VConstance.UTF_8);
			StringBody userUid = new StringBody(
					URLEncoder.encode(user.getUid()), VConstance.UTF_8);
			StringBody title2 = new StringBody(URLEncoder.encode(title),
					VConstance.UTF_8);
			StringBody content2 = new StringBody(URLEncoder.encode(content),
					VConstance.UTF_8);
			StringBody replyUid2 = new StringBody(URLEncoder.encode(replyUid),
					VConstance.UTF_8);
			StringBody forumUid2 = new StringBody(URLEncoder.encode(forumUid),
					VConstance.UTF_8);
			StringBody isAnonymity2 = new StringBody(isAnonymity,
					VConstance.UTF_8);
			StringBody forumTypeCode2 = new StringBody(forumTypeCode,
					VConstance.UTF_8);
			StringBody sPlat = new StringBody("1", VConstance.UTF_8);
			reqEntity.addPart("method", method);
			reqEntity.addPart("key", key);
			reqEntity.addPart("userUid", userUid);
			reqEntity.addPart("title", title2);
			reqEntity.addPart("content", content2);
			reqEntity.addPart("replyUid", replyUid2);
			reqEntity.addPart("forumUid", forumUid2);
			reqEntity.addPart("isAnonymity", isAnonymity2);
			reqEntity.addPart("forumTypeCode", forumTypeCode2);
			reqEntity.addPart("sPlat", sPlat);
			// An image is attached only when name is non-empty. The file then goes as image/jpeg
			// under inputStream, with name under fileName. With an empty name the file argument is
			// ignored even if set.
			if (!TextUtils.isEmpty(name)) {
				FileBody bin = new FileBody(file, "image/jpeg");
				reqEntity.addPart("inputStream", bin);
				StringBody entityName = new StringBody(name,
						VConstance.UTF_8);
				reqEntity.addPart("fileName", entityName);
			}
			String str = VConn.postMulti(context, user.getServiceUrl()
					+ "/user/mobileservice/mobileforumservice.ashx", reqEntity);

			// Only the first array element is read; an empty array throws and the method returns
			// null.
			JSONArray bindjsonarray = new JSONArray(str);
			JSONObject obj = bindjsonarray.getJSONObject(0);
			publishOrReplay = new HashMap<String, Object>();
			// optBoolean yields false when isSuccess is absent, and optString yields an empty
			// string when msg is absent, so a reply of [{}] gives isSuccess false and msg "".
			boolean isSuccess = obj.optBoolean("isSuccess");
			String msg = obj.optString("msg");
			publishOrReplay.put("isSuccess", isSuccess);
			publishOrReplay.put("msg", msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return publishOrReplay;
	}

	/**
	 * Posts a replyTopic request to the bbs endpoint instead of the mobile service. Unlike its
	 * neighbours it declares throws Exception, so encoding, file and network errors reach the
	 * caller.
	 */
	public static String publishOrReplayUserJS(Context context, VUser user,
			String topicUid, String replyTxt, String forumUid,
			String forumTypeCode, File file, String name) throws Exception {
		MultipartEntity reqEntity = new MultipartEntity();
		StringBody method = new StringBody("replyTopic", VConstance.UTF_8);
		StringBody key = new StringBody(URLEncoder.encode(user.getKey()),
				VConstance.UTF_8);
		StringBody userUid = new StringBody(URLEncoder.encode(user.getUid()),
				VConstance.UTF_8);
		StringBody topicUid2 = new StringBody(URLEncoder.encode(topicUid),
				VConstance.UTF_8);
		StringBody replyTxt2 = new StringBody(URLEncoder.encode(replyTxt),
				VConstance.UTF_8);
		StringBody forumUid2 = new StringBody(URLEncoder.encode(forumUid),
				VConstance.UTF_8);
		StringBody forumTypeCode2 = new StringBody(forumTypeCode,
				VConstance.UTF_8);
		StringBody sPlat = new StringBody("1", VConstance.UTF_8);
		reqEntity.addPart("method", method);
		reqEntity.addPart("key", key);
		reqEntity.addPart("userUid", userUid);
		reqEntity.addPart("topicUid", topicUid2);
		reqEntity.addPart("replyTxt", replyTxt2);
		reqEntity.addPart("forumUid", forumUid2);
		reqEntity.addPart("forumTypeCode", forumTypeCode2);
		reqEntity.addPart("sPlat", sPlat);
		if (!TextUtils.isEmpty(name)) {
			FileBody bin = new FileBody(file, "image/jpeg");
			reqEntity.addPart("inputStream", bin);
			StringBody entityName = new StringBody(name, VConstance.UTF_8);
			reqEntity.addPart("fileName", entityName);
		}
		String str = VConn.postMulti(context, user.getServiceUrl()
				+ "/bbs/Ajax/MobileTopicView.ashx", reqEntity);
		// Turns an empty reply into null so callers need only one check; a non-empty reply is
		// returned as raw text for the caller to parse.
		if (TextUtils.isEmpty(str)) {
			str = null;
		}
		return str;
	}

	/**
	 * Sends a replyTopic post whose topicUid is the lesson uid. The forum uid and type code are
	 * fixed in the body here rather than passed in.
	 */
	public static String publishOrReplayFromLesson(Context context, VUser user,
			String lessonUid, String replyTxt, File file, String name) {
		String publishOrReplay = null;
		try {
			MultipartEntity reqEntity = new MultipartEntity();
			// 回复话题的方法
			StringBody method = new StringBody("replyTopic", VConstance.UTF_8);
			reqEntity.addPart("method", method);
			// 当前用户的key标志
			StringBody key = new StringBody(URLEncoder.encode(user.getKey()),
					VConstance.UTF_8);
			reqEntity.addPart("key", key);
			StringBody userUid = new StringBody(
					URLEncoder.encode(user.getUid()), VConstance.UTF_8);
			// 登录用户的userUid标志
			reqEntity.addPart("userUid", userUid);
			StringBody topicUid2 = new StringBody(
					URLEncoder.encode(lessonUid), VConstance.UTF_8);
			// 话题的uid
			reqEntity.addPart("topicUid", topicUid2);
			// 所属论坛的探板的UID
			String formuid = "2A9DF83A-B8A1-4B42-9063-35E6C7B65240";
			StringBody forumUid2 = new StringBody(URLEncoder.encode(formuid),
					VConstance.UTF_8);
			reqEntity.addPart("forumUid", forumUid2);
			StringBody replyTxt2 = new StringBody(
					URLEncoder.encode(replyTxt), VConstance.UTF_8);
			reqEntity.addPart("replyTxt", replyTxt2);
			// Unlike publishOrReplayUserJS, the type code is URL-encoded here; encoding leaves
			// this plain value unchanged.
			String formTypeCode = "forum";
			StringBody forumTypeCode = new StringBody(
					URLEncoder.encode(formTypeCode), VConstance.UTF_8);
			reqEntity.addPart("forumTypeCode", forumTypeCode);
			StringBody sPlat = new StringBody("1", VConstance.UTF_8);
			reqEntity.addPart("sPlat", sPlat);
			if (!TextUtils.isEmpty(name)) {
				FileBody bin = new FileBody(file, "image/jpeg");
				reqEntity.addPart("inputStream", bin);
				StringBody entityName = new StringBody(name,
						VConstance.UTF_8);
				reqEntity.addPart("fileName", entityName);
			}
			// Returns the raw reply, which may be empty; only an exception yields null.
			publishOrReplay = VConn
					.postMulti(context, user.getServiceUrl()
							+ "/bbs/Ajax/MobileTopicView.ashx", reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return publishOrReplay;
	}

	/**
	 * Same replyTopic call as publishOrReplayUserJS, but sent as a GET with no image, and
	 * forumTypeCode is not encoded. The map is filled outside the try, so a null key, uid,
	 * topicUid, replyTxt or forumUid makes URLEncoder throw out of the method instead of returning
	 * null.
	 */
	public static String publishOrReplayUserJSGet(Context context, VUser user,
			String topicUid, String replyTxt, String forumUid,
			String forumTypeCode) {
		String str = null;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("method", "replyTopic");
		params.put("key", URLEncoder.encode(user.getKey()));
		params.put("userUid", URLEncoder.encode(user.getUid()));
		params.put("topicUid", URLEncoder.encode(topicUid));
		params.put("replyTxt", URLEncoder.encode(replyTxt));
		params.put("forumUid", URLEncoder.encode(forumUid));
		params.put("forumTypeCode", forumTypeCode);
		params.put("sPlat", 1);
		try {
			str = VConn.getRequest(context, user.getServiceUrl()
					+ "/bbs/Ajax/MobileTopicView.ashx", params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * GET counterpart of the multipart publishOrReplay with the same fields but no attachment. Its
	 * reply is read the same way into an isSuccess/msg map, or null on any failure.
	 */
	public static Map<String, Object> publishOrReplay(Context context,
			VUser user, String title, String content, String replyUid,
			String forumUid, String isAnonymity, String forumTypeCode) {
		Map<String, Object> publishOrReplay = null;
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("method", "PublishOrReplyTopic");
			params.put("key", URLEncoder.encode(user.getKey()));
			params.put("userUid", URLEncoder.encode(user.getUid()));
			params.put("title", URLEncoder.encode(title));
			params.put("content", URLEncoder.encode(content));
			params.put("replyUid", URLEncoder.encode(replyUid));
			params.put("forumUid", URLEncoder.encode(forumUid));
			params.put("isAnonymity", isAnonymity);
			params.put("forumTypeCode", forumTypeCode);
			params.put("sPlat", 1);
			String str = VConn.getRequest(context, user.getServiceUrl()
					+ "/user/mobileservice/mobileforumservice.ashx", params);
			JSONArray bindjsonarray = new JSONArray(str);
			JSONObject obj = bindjsonarray.getJSONObject(0);
			publishOrReplay = new HashMap<String, Object>();
			boolean isSuccess = obj.optBoolean("isSuccess");
			String msg = obj.optString("msg");
			publishOrReplay.put("isSuccess", isSuccess);
			publishOrReplay.put("msg", msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return publishOrReplay;
	}

	/**
	 * Posts lesson discussion content to LessonService.ashx rather than the bbs endpoint used by
	 * the String-returning overload.
	 */
	public static Map<String, Object> publishOrReplayFromLesson(
			Context context, VUser user, String lessonUid, String discussCon) {
		Map<String, Object> publishOrReplay = null;
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("method", "replyLessonDiscuss");
			params.put("key", URLEncoder.encode(user.getKey()));
			params.put("userUid", URLEncoder.encode(user.getUid()));
			params.put("lessonUid", URLEncoder.encode(lessonUid));
			params.put("discussCon", URLEncoder.encode(discussCon));
			params.put("sPlat", 1);
			String str = VConn.getRequest(context, user.getServiceUrl()
					+ "/user/mobileservice/LessonService.ashx", params);
			JSONArray bindjsonarray = new JSONArray(str);
			JSONObject obj = bindjsonarray.getJSONObject(0);
			publishOrReplay = new HashMap<String, Object>();
			boolean isSuccess = obj.optBoolean("isSuccess");
			// This service names its message errMsg, not msg. It is still stored under msg, so
			// callers read both publish overloads' maps the same way.
			String msg = obj.optString("errMsg");
			publishOrReplay.put("isSuccess", isSuccess);
			publishOrReplay.put("msg", msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return publishOrReplay;
	}

	/**
	 * Uses the same method name as getTopicDetialFromLesson, but sends it to the bbs endpoint with
	 * lesson name and creator fields, and returns the raw reply unparsed.
	 */
	public static String getJsDataFromLesson(Context context, VUser user,
			String lessonUid, String lessonName, String topicCon,
			String creator, String creatorUserUid) {
		String str = null;
		Map<String, Object> params = new HashMap<String, Object>();
		// Here the map is filled inside the try, so a null argument that makes URLEncoder throw
		// returns null instead of propagating.
		try {
			params.put("method", "getLessonDiscussList");
			params.put("key", URLEncoder.encode(user.getKey()));
			params.put("userUid", URLEncoder.encode(user.getUid()));
			params.put("lessonUid", URLEncoder.encode(lessonUid));
			params.put("lessonName", URLEncoder.encode(lessonName));
			params.put("creator", URLEncoder.encode(creator));
			params.put("creatorUserUid", URLEncoder.encode(creatorUserUid));
			params.put("topicCon", URLEncoder.encode(topicCon));
			params.put("sPlat", 1);
			str = VConn
					.getRequest(context, user.getServiceUrl()
							+ "/bbs/Ajax/MobileTopicView.ashx", params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
}
