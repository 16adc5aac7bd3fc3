package com.brinovo.smartgate.stub;

import com.brinovo.smartgate.stub.StubServer.Call;
import com.brinovo.smartgate.stub.StubServer.Refused;
import com.brinovo.smartgate.stub.StubServer.Request;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The school server's questionnaire calls (QnsService.ashx). A school's "questionnaires" name their paper in
 * "qns_papers" (sections of questions: single, multi, score or fill, with mandatory flags, options and score
 * ranges). Each hand-in is kept in the school's "qns_submissions"; a questionnaire with one from the user counts
 * as attended, and the lists and results are read from them. SumbitQuesnaire is a POSTed form whose values the
 * app URL-encodes before the form encodes them again, so they are decoded once more here.
 */
public class QuestionnaireCalls {

	private final Store store;

	private QuestionnaireCalls(Store store) {
		this.store = store;
	}

	static void register(Map<String, Call> calls, Store store) {
		QuestionnaireCalls c = new QuestionnaireCalls(store);
		calls.put("GetQuesnaireList", c::getQuesnaireList);
		calls.put("GetQuesnaireInfo", c::getQuesnaireInfo);
		calls.put("SumbitQuesnaire", c::sumbitQuesnaire);
		calls.put("GetQuesnaireResult", c::getQuesnaireResult);
	}

	/** status 0000 all questionnaires, 0001 those the user attended, 0011 titles containing wd; hasAttended Y/N. */
	private Object getQuesnaireList(Request r) throws Exception {
		JSONObject school = r.school();
		JSONObject user = r.user();
		String status = r.param("status");
		JSONArray inkey = new JSONArray();
		JSONArray all = array(school, "questionnaires");
		for (int i = 0; i < all.length(); i++) {
			JSONObject q = all.getJSONObject(i);
			boolean attended = submission(school, user, q.getString("quesnaire_uid")) != null;
			if ("0001".equals(status) ? !attended
					: "0011".equals(status) && !q.getString("title").contains(r.param("wd"))) {
				continue;
			}
			inkey.put(new JSONObject().put("quesnaire_uid", q.getString("quesnaire_uid"))
					.put("title", q.getString("title")).put("paper_uid", q.getString("paper_uid"))
					.put("end_date", q.optString("end_date")).put("hasAttended", attended ? "Y" : "N"));
		}
		return new JSONObject().put("msg", "").put("inkey", inkey);
	}

	private Object getQuesnaireInfo(Request r) throws Exception {
		return new JSONObject().put("inkey", paper(r.school(), r.param("paperUid")));
	}

	/** Keeps the answers when the questionnaire is not attended yet and every mandatory question has one. */
	private Object sumbitQuesnaire(Request r) throws Exception {
		JSONObject school = r.school();
		JSONObject user = store.userByUid(school, decoded(r, "userUid"));
		if (user == null) {
			throw new Refused("用户不存在");
		}
		JSONObject q = questionnaire(school, decoded(r, "quesnaireUid"));
		if (!q.getString("paper_uid").equals(decoded(r, "paperUid"))) {
			throw new Refused("问卷内容不存在");
		}
		if (submission(school, user, q.getString("quesnaire_uid")) != null) {
			throw new Refused("你已经参加过了");
		}
		JSONArray answers = new JSONArray(decoded(r, "userAnswer"));
		JSONArray sections = school.getJSONObject("qns_papers").getJSONObject(q.getString("paper_uid"))
				.getJSONArray("sections");
		for (int i = 0; i < sections.length(); i++) {
			JSONArray questions = sections.getJSONObject(i).getJSONArray("questions");
			for (int k = 0; k < questions.length(); k++) {
				JSONObject question = questions.getJSONObject(k);
				if ("Y".equals(question.optString("mandatory")) && answer(answers, question.getString("uid")).isEmpty()) {
					throw new Refused("还有必答题未作答");
				}
			}
		}
		array(school, "qns_submissions").put(new JSONObject().put("user_uid", user.getString("user_uid"))
				.put("quesnaire_uid", q.getString("quesnaire_uid")).put("answers", answers)
				.put("submit_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
		return new JSONObject().put("msg", "提交成功，感谢您的参与");
	}

	/** The user's hand-in of a questionnaire with its paper (createQuesnaireInfo's shape). */
	private Object getQuesnaireResult(Request r) throws Exception {
		JSONObject school = r.school();
		JSONObject q = questionnaire(school, r.param("quesnaireUid"));
		JSONObject done = submission(school, r.user(), q.getString("quesnaire_uid"));
		if (done == null) {
			throw new Refused("你还没有参加这个调查");
		}
		return new JSONObject().put("title", q.getString("title")).put("submit_time", done.optString("submit_time"))
				.put("answers", done.getJSONArray("answers")).put("inkey", paper(school, q.getString("paper_uid")));
	}

	/** inkey of createQuesnaireInfo: [paper, [section, [question, [options]]...]...]; option uids are the question's + "-n". */
	private static JSONArray paper(JSONObject school, String paperUid) throws Exception {
		JSONObject papers = school.optJSONObject("qns_papers");
		JSONObject paper = papers == null ? null : papers.optJSONObject(paperUid);
		if (paper == null) {
			throw new Refused("问卷内容不存在");
		}
		JSONArray inkey = new JSONArray().put(new JSONObject().put("paper_uid", paperUid)
				.put("paper_name", paper.getString("name")).put("paper_desc", paper.optString("desc")));
		JSONArray sections = paper.getJSONArray("sections");
		for (int i = 0; i < sections.length(); i++) {
			JSONObject section = sections.getJSONObject(i);
			JSONArray node = new JSONArray().put(new JSONObject().put("list_order", String.valueOf(i + 1))
					.put("paper_node_name", section.getString("name")).put("paper_node_desc", "")
					.put("paper_node_type", "").put("paper_node_uid", paperUid + "-" + (i + 1)));
			JSONArray questions = section.getJSONArray("questions");
			for (int k = 0; k < questions.length(); k++) {
				JSONObject q = questions.getJSONObject(k);
				JSONArray options = new JSONArray();
				JSONArray titles = q.optJSONArray("options");
				for (int o = 0; titles != null && o < titles.length(); o++) {
					options.put(new JSONObject().put("option_seq", String.valueOf(o + 1))
							.put("option_uid", q.getString("uid") + "-" + (o + 1)).put("title", titles.getString(o))
							.put("option_score", ""));
				}
				node.put(new JSONArray().put(new JSONObject().put("list_order", String.valueOf(k + 1))
						.put("question_type_uid", q.getString("type")).put("question_uid", q.getString("uid"))
						.put("is_mandatory", q.optString("mandatory", "N")).put("title", q.getString("title"))
						.put("question_score_range", q.optString("range")).put("min_option_number", q.optInt("min"))
						.put("max_option_number", q.optInt("max"))).put(options));
			}
			inkey.put(node);
		}
		return inkey;
	}

	private static JSONObject questionnaire(JSONObject school, String uid) throws Exception {
		JSONArray all = array(school, "questionnaires");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("quesnaire_uid").equals(uid)) {
				return all.getJSONObject(i);
			}
		}
		throw new Refused("问卷不存在");
	}

	private static JSONObject submission(JSONObject school, JSONObject user, String quesnaireUid) throws Exception {
		JSONArray all = array(school, "qns_submissions");
		for (int i = 0; i < all.length(); i++) {
			JSONObject s = all.getJSONObject(i);
			if (s.optString("user_uid").equals(user.getString("user_uid"))
					&& s.optString("quesnaire_uid").equals(quesnaireUid)) {
				return s;
			}
		}
		return null;
	}

	private static String answer(JSONArray answers, String qid) throws Exception {
		for (int i = 0; i < answers.length(); i++) {
			if (answers.getJSONObject(i).optString("qid").equals(qid)) {
				return answers.getJSONObject(i).optString("a").trim();
			}
		}
		return "";
	}

	private static String decoded(Request r, String name) throws Exception {
		return URLDecoder.decode(r.param(name), "UTF-8");
	}

	/** The school's array of that name; a school without one gets an empty one. */
	private static JSONArray array(JSONObject school, String name) throws Exception {
		if (!school.has(name)) {
			school.put(name, new JSONArray());
		}
		return school.getJSONArray(name);
	}
}
