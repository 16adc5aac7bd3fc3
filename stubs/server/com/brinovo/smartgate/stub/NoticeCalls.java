package com.brinovo.smartgate.stub;

import com.brinovo.smartgate.stub.StubServer.Call;
import com.brinovo.smartgate.stub.StubServer.Refused;
import com.brinovo.smartgate.stub.StubServer.Request;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The school server's calls for the user's notices (list pages and detail; reading a notice's detail
 * adds it to the user's "readNews") and the user's schedule ("schedule" of the user). Schedule dates in
 * the seed are relative to the month the server runs in: "+N-DD HH:mm" is day DD of the Nth month from now.
 */
public class NoticeCalls {

	private final Store store;

	private NoticeCalls(Store store) {
		this.store = store;
	}

	static void register(Map<String, Call> calls, Store store) {
		NoticeCalls c = new NoticeCalls(store);
		calls.put("GetNewsList", c::getNewsList);
		calls.put("GetNewsDetail", c::getNewsDetail);
		calls.put("getUserSchedule", c::getUserSchedule);
	}

	/** Page pageIndex (from 1) of pNum notices, newest first; an empty inkey past the last page. */
	private Object getNewsList(Request r) throws Exception {
		JSONObject user = r.user();
		JSONObject school = r.school();
		List<JSONObject> news = new ArrayList<JSONObject>();
		JSONArray all = school.getJSONArray("news");
		for (int i = 0; i < all.length(); i++) {
			news.add(all.getJSONObject(i));
		}
		news.sort((a, b) -> b.optString("create_time").compareTo(a.optString("create_time")));
		int size = Math.max(1, Integer.parseInt(r.param("pNum")));
		int page = Integer.parseInt(r.param("pageIndex"));
		JSONArray inkey = new JSONArray();
		for (int i = (page - 1) * size; i >= 0 && i < page * size && i < news.size(); i++) {
			JSONObject item = news.get(i);
			String uid = item.optString("news_uid");
			inkey.put(new JSONObject().put("n_id", uid).put("n_t", item.optString("news_subject"))
					.put("n_con", item.optString("news_content"))
					.put("n_createTime", item.optString("create_time"))
					.put("is_admin", "N")
					.put("n_read", contains(user.optJSONArray("readNews"), uid) ? "Y" : "N")
					.put("img_url", url(school, item.optString("img_url"))));
		}
		return new JSONObject().put("totalPageNum", (news.size() + size - 1) / size).put("inkey", inkey);
	}

	private Object getNewsDetail(Request r) throws Exception {
		JSONObject user = r.user();
		JSONObject school = r.school();
		JSONArray news = school.getJSONArray("news");
		for (int i = 0; i < news.length(); i++) {
			JSONObject item = news.getJSONObject(i);
			String uid = item.optString("news_uid");
			if (uid.equals(r.param("newsUid"))) {
				if (!contains(user.optJSONArray("readNews"), uid)) {
					user.append("readNews", uid);
				}
				JSONObject detail = new JSONObject().put("news_uid", uid)
						.put("news_subject", item.optString("news_subject"))
						.put("news_content", item.optString("news_content"))
						.put("create_time", item.optString("create_time"))
						.put("creator", item.optString("creator"))
						.put("img_url", url(school, item.optString("img_url")));
				return new JSONObject().put("inkey", new JSONArray().put(detail));
			}
		}
		throw new Refused("公告不存在");
	}

	/** The user's schedule items that overlap sTime..eTime (dates as "Y-M-D"); etime "无限期" never ends. */
	private Object getUserSchedule(Request r) throws Exception {
		JSONObject user = r.user();
		LocalDate from = date(r.param("sTime"));
		LocalDate to = date(r.param("eTime"));
		JSONArray schedule = user.optJSONArray("schedule");
		JSONArray inkey = new JSONArray();
		for (int i = 0; schedule != null && i < schedule.length(); i++) {
			JSONObject item = schedule.getJSONObject(i);
			String stime = resolve(item.optString("stime"));
			String etime = resolve(item.optString("etime"));
			boolean open = "无限期".equals(etime);
			if (!date(stime).isAfter(to) && (open || !date(etime).isBefore(from))) {
				inkey.put(new JSONObject(item.toString()).put("stime", stime).put("etime", etime));
			}
		}
		return new JSONObject().put("inkey", inkey);
	}

	/** "+N-DD HH:mm" → "yyyy-MM-DD HH:mm" of the Nth month from now; other values as they are. */
	private static String resolve(String time) {
		if (!time.startsWith("+") && !time.startsWith("-")) {
			return time;
		}
		int dash = time.indexOf('-', 1);
		YearMonth month = YearMonth.now().plusMonths(Integer.parseInt(time.substring(0, dash)));
		return month + time.substring(dash);
	}

	private static LocalDate date(String time) {
		String[] f = time.trim().split("[^0-9]+");
		return LocalDate.of(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]));
	}

	private static boolean contains(JSONArray array, String value) {
		for (int i = 0; array != null && i < array.length(); i++) {
			if (value.equals(array.optString(i))) {
				return true;
			}
		}
		return false;
	}

	private static String url(JSONObject school, String path) {
		return path.isEmpty() ? "" : school.optString("serverURL") + path;
	}
}
