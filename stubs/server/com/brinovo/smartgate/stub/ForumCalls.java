package com.brinovo.smartgate.stub;

import com.brinovo.smartgate.stub.StubServer.Call;
import com.brinovo.smartgate.stub.StubServer.Refused;
import com.brinovo.smartgate.stub.StubServer.Request;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The school server's forum: boards ("forums" of the school), topics ("topics", each with its
 * "replies" and an optional uploaded picture) and lesson discussions ("lessonDiscuss" by lesson uid,
 * started when a lesson's discussion is first opened). Board and topic lists page from the store,
 * newest topic first; reply and topic counts are counted from it. The httptasks' calls reply a
 * "data" object; the ForumModel calls ("method", through VConn) reply the bare JSON arrays it reads.
 */
public class ForumCalls {

	private static final int PAGE = 20;

	private final Store store;

	private ForumCalls(Store store) {
		this.store = store;
	}

	static void register(Map<String, Call> calls, Store store) {
		ForumCalls c = new ForumCalls(store);
		calls.put("GetForumList", c::getForumList);
		calls.put("GetTopicList", c::getTopicList);
		calls.put("Search", c::search);
		calls.put("TopicDetailView", c::topicDetailView);
		calls.put("PublishOrReplyTopic", c::publishOrReplyTopic);
		calls.put("replyTopic", c::replyTopic);
		calls.put("TopicCommend", c::topicCommend);
		calls.put("getLessonDiscussList", c::getLessonDiscussList);
		calls.put("replyLessonDiscuss", c::replyLessonDiscuss);
	}

	private Object getForumList(Request r) throws Exception {
		r.user();
		JSONArray forums = r.school().getJSONArray("forums");
		JSONArray all = new JSONArray();
		for (int i = 0; i < forums.length(); i++) {
			JSONObject forum = forums.getJSONObject(i);
			all.put(new JSONObject().put("forum_uid", forum.getString("forum_uid"))
					.put("forum_name", forum.getString("forum_name"))
					.put("forum_img", url(r, forum.optString("forum_img")))
					.put("integral", forum.optInt("integral"))
					.put("topic_count", topics(r, forum.getString("forum_uid"), null).length()));
		}
		return page(all, r);
	}

	/** tabType "creme" lists the featured topics only; any other tab all of them. */
	private Object getTopicList(Request r) throws Exception {
		r.user();
		JSONArray topics = topics(r, r.param("forumUid"), "creme".equals(r.param("tabType")) ? "Y" : null);
		JSONArray rows = new JSONArray();
		for (int i = 0; i < topics.length(); i++) {
			rows.put(row(topics.getJSONObject(i)));
		}
		return page(rows, r);
	}

	/** Topics of all boards whose title or text holds searchStr. */
	private Object search(Request r) throws Exception {
		r.user();
		String key = r.param("searchStr");
		JSONArray topics = topics(r, null, null);
		JSONArray rows = new JSONArray();
		for (int i = 0; i < topics.length() && !key.isEmpty(); i++) {
			JSONObject topic = topics.getJSONObject(i);
			if (topic.getString("topic_title").contains(key) || topic.optString("topic_text").contains(key)) {
				rows.put(row(topic));
			}
		}
		return page(rows, r);
	}

	/** The topic and a page of its replies; each view counts a visit (after the reply, which shows the earlier count). */
	private Object topicDetailView(Request r) throws Exception {
		r.user();
		JSONObject topic = topic(r, r.param("topicUid"));
		JSONArray reply = detail(topic, r);
		topic.put("visit_times", topic.optInt("visit_times") + 1);
		return reply;
	}

	/** replyUid "null" (or none) publishes a topic in forumUid; a topic uid replies to that topic. */
	private Object publishOrReplyTopic(Request r) throws Exception {
		JSONObject user = r.user();
		String replyUid = r.param("replyUid");
		String content = r.param("content");
		String msg;
		if (replyUid.isEmpty() || "null".equals(replyUid)) {
			if (r.param("title").trim().isEmpty()) {
				throw new Refused("标题不能为空");
			}
			if (!forumExists(r, r.param("forumUid"))) {
				throw new Refused("版块不存在");
			}
			JSONObject topic = new JSONObject().put("topic_uid", UUID.randomUUID().toString())
					.put("forum_uid", r.param("forumUid")).put("topic_title", r.param("title"))
					.put("topic_text", "<p>" + escape(content) + "</p>" + picture(r)).put("create_user_name", user.optString("user_name"))
					.put("create_time", now()).put("is_creme", "N").put("visit_times", 0).put("is_commend", 0)
					.put("replies", new JSONArray());
			r.school().getJSONArray("topics").put(topic);
			msg = "发帖成功";
		} else {
			addReply(topic(r, replyUid), user, escape(content) + picture(r));
			msg = "回复成功";
		}
		if (r.param("methodName").isEmpty()) {
			return new JSONArray().put(new JSONObject().put("isSuccess", true).put("msg", msg));
		}
		return new JSONObject().put("msg", msg);
	}

	/** Reply with text and/or a picture (SendTitleAndPictureHttpTask); data.inkey is the reply. */
	private Object replyTopic(Request r) throws Exception {
		JSONObject reply = addReply(topic(r, r.param("topicUid")), r.user(), escape(r.param("replyTxt")) + picture(r));
		return new JSONObject().put("inkey", reply);
	}

	private Object topicCommend(Request r) throws Exception {
		JSONObject topic = topic(r, r.param("topicUid"));
		topic.put("is_commend", topic.optInt("is_commend") + 1);
		return new JSONArray().put(new JSONObject().put("isSuccess", "true").put("msg", "推荐成功"));
	}

	private Object getLessonDiscussList(Request r) throws Exception {
		JSONObject user = r.user();
		return detail(lessonDiscuss(r, user), r);
	}

	private Object replyLessonDiscuss(Request r) throws Exception {
		JSONObject user = r.user();
		if (r.param("discussCon").trim().isEmpty()) {
			throw new Refused("回复内容不能为空");
		}
		addReply(lessonDiscuss(r, user), user, escape(r.param("discussCon")));
		return new JSONArray().put(new JSONObject().put("isSuccess", true).put("errMsg", "回复成功"));
	}

	/** The lesson's discussion, started with topicCon as its topic when the lesson has none yet. */
	private JSONObject lessonDiscuss(Request r, JSONObject user) throws Exception {
		JSONObject all = r.school().optJSONObject("lessonDiscuss");
		if (all == null) {
			all = new JSONObject();
			r.school().put("lessonDiscuss", all);
		}
		String lessonUid = r.param("lessonUid");
		if (lessonUid.isEmpty()) {
			throw new Refused("课程不存在");
		}
		if (!all.has(lessonUid)) {
			String topicCon = r.param("topicCon");
			all.put(lessonUid, new JSONObject().put("topic_title", topicCon).put("topic_text", "<p>" + escape(topicCon) + "</p>")
					.put("create_user_name", "").put("create_time", now()).put("replies", new JSONArray()));
		}
		return all.getJSONObject(lessonUid);
	}

	/** TopicDetailView's shape: page 1 [topic, [{totalPageNum}, [replies]]], later pages [{totalPageNum}, [replies]]. */
	private JSONArray detail(JSONObject topic, Request r) throws Exception {
		JSONArray replies = topic.getJSONArray("replies");
		int pNum = Math.max(1, parse(r.param("pNum"), PAGE));
		int pageIndex = Math.max(1, parse(r.param("pageIndex"), 1));
		JSONArray page = new JSONArray();
		for (int i = (pageIndex - 1) * pNum; i < replies.length() && i < pageIndex * pNum; i++) {
			page.put(replies.get(i));
		}
		JSONArray list = new JSONArray().put(new JSONObject().put("totalPageNum", (replies.length() + pNum - 1) / pNum))
				.put(page);
		if (pageIndex > 1) {
			return list;
		}
		JSONObject head = new JSONObject().put("topic_title", topic.optString("topic_title"))
				.put("topic_text", topic.optString("topic_text")).put("create_time", topic.optString("create_time"))
				.put("visit_times", topic.optInt("visit_times")).put("reply_times", replies.length())
				.put("is_commend", topic.optInt("is_commend")).put("create_user_name", topic.optString("create_user_name"));
		return new JSONArray().put(head).put(list);
	}

	private JSONObject addReply(JSONObject topic, JSONObject user, String text) throws Exception {
		if (text.isEmpty()) {
			throw new Refused("回复内容不能为空");
		}
		JSONObject reply = new JSONObject().put("reply_user_name", user.optString("user_name"))
				.put("reply_time", now()).put("reply_text", text).put("replyUserPhoto", user.optString("user_photo"));
		topic.getJSONArray("replies").put(reply);
		return reply;
	}

	/** The uploaded inputStream stored under /upload/forum/, as an img the topic page opens full-screen; "" without one. */
	private String picture(Request r) throws Exception {
		byte[] data = r.file("inputStream");
		if (data == null) {
			return "";
		}
		String path = "/upload/forum/" + UUID.randomUUID() + ".jpg";
		store.putFile(path, data);
		String src = url(r, path);
		return "<p><img src=\"" + src + "\" onclick=\"myInterfaceName.showOimg('" + src + "')\"/></p>";
	}

	/** Topics of a board (all boards when forumUid is null), newest first; only featured ones when creme is "Y". */
	private JSONArray topics(Request r, String forumUid, String creme) throws Exception {
		JSONArray topics = r.school().getJSONArray("topics");
		JSONArray found = new JSONArray();
		for (int i = topics.length() - 1; i >= 0; i--) {
			JSONObject topic = topics.getJSONObject(i);
			if ((forumUid == null || forumUid.equals(topic.getString("forum_uid")))
					&& (creme == null || creme.equals(topic.optString("is_creme")))) {
				found.put(topic);
			}
		}
		return found;
	}

	private JSONObject topic(Request r, String topicUid) throws Exception {
		JSONArray topics = r.school().getJSONArray("topics");
		for (int i = 0; i < topics.length(); i++) {
			if (topics.getJSONObject(i).getString("topic_uid").equals(topicUid)) {
				return topics.getJSONObject(i);
			}
		}
		throw new Refused("帖子不存在");
	}

	private boolean forumExists(Request r, String forumUid) throws Exception {
		JSONArray forums = r.school().getJSONArray("forums");
		for (int i = 0; i < forums.length(); i++) {
			if (forums.getJSONObject(i).getString("forum_uid").equals(forumUid)) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject row(JSONObject topic) throws Exception {
		return new JSONObject().put("topic_uid", topic.getString("topic_uid"))
				.put("topic_title", topic.getString("topic_title"))
				.put("create_user_name", topic.optString("create_user_name"))
				.put("is_creme", topic.optString("is_creme")).put("reply_times", topic.getJSONArray("replies").length())
				.put("visit_times", topic.optInt("visit_times")).put("create_time", topic.optString("create_time"))
				.put("forum_uid", topic.getString("forum_uid"));
	}

	/** data of a list: the page pageIndex of pNum rows (20 when not sent) and totalPageNum. */
	private static JSONObject page(JSONArray all, Request r) throws Exception {
		int pNum = Math.max(1, parse(r.param("pNum"), PAGE));
		int pageIndex = Math.max(1, parse(r.param("pageIndex"), 1));
		JSONArray inkey = new JSONArray();
		for (int i = (pageIndex - 1) * pNum; i < all.length() && i < pageIndex * pNum; i++) {
			inkey.put(all.get(i));
		}
		return new JSONObject().put("totalPageNum", (all.length() + pNum - 1) / pNum).put("inkey", inkey);
	}

	private static int parse(String value, int otherwise) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String url(Request r, String path) throws Exception {
		return path.isEmpty() ? "" : r.school().optString("serverURL") + path;
	}
}
