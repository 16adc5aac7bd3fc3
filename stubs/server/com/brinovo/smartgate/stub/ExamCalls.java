package com.brinovo.smartgate.stub;

import com.brinovo.smartgate.stub.StubServer.Call;
import com.brinovo.smartgate.stub.StubServer.Refused;
import com.brinovo.smartgate.stub.StubServer.Request;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The school server's exam and homework calls. A school's "exams" hold their arrangement, attempt
 * limit and paper (a key of "papers": sections of questions with options and standard answers);
 * exams with a "lesson_uid" belong to a course (lesson exams and homework). Every hand-in is kept
 * in the school's "submissions" with its objective score, computed against the standard answers;
 * the pending and finished lists, attempt counts and results are read from them.
 */
public class ExamCalls {

	private static final String[] EXAM_FIELDS = { "exam_uid", "exam_name", "paper_uid", "exam_arrange_uid",
			"begin_time", "end_time", "exam_class_code", "total_score", "is_open_book", "paper_type_code",
			"last_update_time", "is_allow_view_paperAnswer", "is_allow_see_paper" };

	private final Store store;

	private ExamCalls(Store store) {
		this.store = store;
	}

	static void register(Map<String, Call> calls, Store store) {
		ExamCalls c = new ExamCalls(store);
		calls.put("getUserExamList", c::getUserExamList);
		calls.put("getLessonRelativeExamList", c::getLessonRelativeExamList);
		calls.put("getOnlineExam", c::getOnlineExam);
		calls.put("submitExam", c::submitExam);
		calls.put("getExamResult", c::getExamResult);
	}

	/** The user's exams outside courses: status 0000 pending, 0001 taken, 0011 names containing wd. */
	private Object getUserExamList(Request r) throws Exception {
		return list(r, false, null);
	}

	/** A course's exams and homework (lessonUid, trainLessonUid), or with status 0001 those of all courses taken. */
	private Object getLessonRelativeExamList(Request r) throws Exception {
		return list(r, true, r.param("lessonUid"));
	}

	private Object list(Request r, boolean lessons, String lessonUid) throws Exception {
		JSONObject user = r.user();
		JSONObject school = r.school();
		String status = r.param("status");
		JSONArray found = new JSONArray();
		JSONArray exams = array(school, "exams");
		for (int i = 0; i < exams.length(); i++) {
			JSONObject exam = exams.getJSONObject(i);
			if (exam.has("lesson_uid") != lessons
					|| lessonUid != null && !lessonUid.isEmpty() && !lessonUid.equals(exam.optString("lesson_uid"))) {
				continue;
			}
			int attended = attempts(school, user, exam).length();
			if ("0001".equals(status) ? attended == 0
					: "0011".equals(status) && !exam.optString("exam_name").contains(r.param("wd"))) {
				continue;
			}
			found.put(row(school, user, exam));
		}
		int pNum = Math.max(1, r.param("pNum").isEmpty() ? 10 : Integer.parseInt(r.param("pNum")));
		int page = Math.max(1, r.param("pageIndex").isEmpty() ? 1 : Integer.parseInt(r.param("pageIndex")));
		JSONArray inkey = new JSONArray();
		for (int i = (page - 1) * pNum; i < Math.min(found.length(), page * pNum); i++) {
			inkey.put(found.get(i));
		}
		return new JSONObject().put("totalPageNum", (found.length() + pNum - 1) / pNum).put("inkey", inkey);
	}

	/** A fresh paper for the next attempt; its exam_grade_uid names the attempt until it is handed in. */
	private Object getOnlineExam(Request r) throws Exception {
		JSONObject user = r.user();
		JSONObject school = r.school();
		JSONObject exam = exam(school, r.param("examUid"), r.param("examArrangeUid"));
		int attended = attempts(school, user, exam).length();
		int max = exam.optInt("max_exam_num");
		if (max > 0 && attended >= max) {
			throw new Refused("已达到最大考试次数");
		}
		JSONObject info = new JSONObject().put("paper_uid", exam.getString("paper_uid"))
				.put("paper_name", exam.getString("exam_name"))
				.put("total_score", exam.optString("total_score", "100"))
				.put("allow_showAnswer", exam.optString("allow_showAnswer", "N"))
				.put("begin_time", now())
				.put("allow_exam_time", String.valueOf(exam.optInt("exam_time")))
				.put("exam_grade_uid", gradeUid(user, exam, attended + 1))
				.put("show_preQuestion", exam.optString("show_preQuestion", "Y"))
				.put("wait_time", exam.optInt("wait_time"));
		return new JSONObject().put("inkey", paper(school, exam, info, true));
	}

	/** POST: scores the objective questions of userAnswer and keeps the hand-in. */
	private Object submitExam(Request r) throws Exception {
		JSONObject user = r.user();
		JSONObject school = r.school();
		JSONObject info = new JSONArray(r.param("paperExamInfo")).getJSONObject(0);
		JSONObject exam = exam(school, info.optString("examUid"), r.param("examArrangeUid"));
		JSONArray done = attempts(school, user, exam);
		for (int i = 0; i < done.length(); i++) {
			if (done.getJSONObject(i).optString("grade_uid").equals(r.param("gradeUid"))) {
				throw new Refused("该试卷已提交，请勿重复提交");
			}
		}
		int max = exam.optInt("max_exam_num");
		if (max > 0 && done.length() >= max) {
			throw new Refused("已达到最大考试次数");
		}
		JSONArray answers = new JSONArray(r.param("userAnswer"));
		int score = score(school, exam, answers);
		array(school, "submissions").put(new JSONObject().put("user_uid", user.getString("user_uid"))
				.put("exam_uid", exam.getString("exam_uid")).put("grade_uid", r.param("gradeUid"))
				.put("score", score).put("answers", answers).put("end_time", info.optString("endTime")));
		return new JSONObject().put("msg", published(exam) ? "交卷成功，客观题得分：" + score + "分" : "交卷成功，成绩待发布");
	}

	/** The last hand-in of an exam with its paper, where the exam lets the paper be seen. */
	private Object getExamResult(Request r) throws Exception {
		JSONObject user = r.user();
		JSONObject school = r.school();
		JSONObject exam = exam(school, r.param("examUid"), r.param("examArrangeUid"));
		JSONArray done = attempts(school, user, exam);
		if (done.length() == 0) {
			throw new Refused("没有考试记录");
		}
		if (!"Y".equals(exam.optString("is_allow_see_paper"))) {
			throw new Refused("该考试不允许查看试卷");
		}
		JSONObject last = done.getJSONObject(done.length() - 1);
		JSONObject info = new JSONObject().put("paper_uid", exam.getString("paper_uid"))
				.put("paper_name", exam.getString("exam_name")).put("total_score", exam.optString("total_score", "100"));
		return new JSONObject().put("score", published(exam) ? last.optString("score") : "")
				.put("answers", last.getJSONArray("answers")).put("inkey", paper(school, exam, info, published(exam)));
	}

	/** A list row of createUserExamList: the exam's fields with the user's attempts and last score. */
	private JSONObject row(JSONObject school, JSONObject user, JSONObject exam) throws Exception {
		JSONObject row = new JSONObject();
		for (String field : EXAM_FIELDS) {
			row.put(field, exam.optString(field));
		}
		JSONArray done = attempts(school, user, exam);
		row.put("exam_time", exam.optInt("exam_time")).put("max_exam_num", exam.optInt("max_exam_num"))
				.put("attend_times", done.length())
				.put("score", done.length() == 0 ? "" : done.getJSONObject(done.length() - 1).optString("score"));
		return row;
	}

	/** inkey of createOnlineExam: [info, [section, [question, [options]]...]...]; standard answers only when shown. */
	private JSONArray paper(JSONObject school, JSONObject exam, JSONObject info, boolean standard) throws Exception {
		JSONArray sections = school.getJSONObject("papers").getJSONArray(exam.getString("paper_uid"));
		JSONArray inkey = new JSONArray().put(info);
		int count = 0;
		for (int i = 0; i < sections.length(); i++) {
			JSONObject section = sections.getJSONObject(i);
			JSONArray questions = section.getJSONArray("questions");
			int total = 0;
			JSONArray node = new JSONArray().put(new JSONObject());
			for (int k = 0; k < questions.length(); k++) {
				JSONObject q = questions.getJSONObject(k);
				total += q.getInt("score");
				JSONArray options = new JSONArray();
				JSONArray values = q.optJSONArray("options");
				for (int o = 0; values != null && o < values.length(); o++) {
					options.put(new JSONObject().put("select_answer_value", String.valueOf((char) ('A' + o)))
							.put("select_answer_text", values.getString(o)));
				}
				node.put(new JSONArray().put(new JSONObject().put("question_uid", q.getString("uid"))
						.put("question_base_typec_code", q.getString("type"))
						.put("paper_question_score", String.valueOf(q.getInt("score")))
						.put("question_text", q.getString("text"))
						.put("standard_answer", standard ? q.optString("answer") : "")
						.put("question_extend03", "N").put("question_exam_time", 0)).put(options));
			}
			count += questions.length();
			node.getJSONObject(0).put("paper_node_name", section.getString("name"))
					.put("question_num", String.valueOf(questions.length())).put("total_score", String.valueOf(total))
					.put("question_score", "");
			inkey.put(node);
		}
		info.put("question_num", String.valueOf(count));
		return inkey;
	}

	/** Objective questions score when the answer is the standard one (multiple choice: the same set). */
	private static int score(JSONObject school, JSONObject exam, JSONArray answers) throws Exception {
		JSONArray sections = school.getJSONObject("papers").getJSONArray(exam.getString("paper_uid"));
		int score = 0;
		for (int i = 0; i < sections.length(); i++) {
			JSONArray questions = sections.getJSONObject(i).getJSONArray("questions");
			for (int k = 0; k < questions.length(); k++) {
				JSONObject q = questions.getJSONObject(k);
				String answer = null;
				for (int a = 0; a < answers.length(); a++) {
					if (answers.getJSONObject(a).optString("qid").equals(q.getString("uid"))) {
						answer = answers.getJSONObject(a).optString("a").trim();
					}
				}
				String type = q.getString("type");
				String standard = q.optString("answer");
				if (answer == null || type.equals("answer") || type.equals("judge_correct")) {
					continue;
				}
				boolean right = type.endsWith("multi") ? sorted(answer).equals(sorted(standard))
						: answer.equals(standard);
				score += right ? q.getInt("score") : 0;
			}
		}
		return score;
	}

	private static String sorted(String answer) {
		String[] parts = answer.split("\\|");
		Arrays.sort(parts);
		return String.join("|", parts);
	}

	private static JSONObject exam(JSONObject school, String examUid, String arrangeUid) throws Exception {
		JSONArray exams = array(school, "exams");
		for (int i = 0; i < exams.length(); i++) {
			JSONObject exam = exams.getJSONObject(i);
			if (exam.getString("exam_uid").equals(examUid)) {
				if (!exam.optString("exam_arrange_uid").equals(arrangeUid)) {
					throw new Refused("考试安排不存在");
				}
				return exam;
			}
		}
		throw new Refused("考试不存在");
	}

	private static JSONArray attempts(JSONObject school, JSONObject user, JSONObject exam) throws Exception {
		JSONArray all = array(school, "submissions");
		JSONArray mine = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject s = all.getJSONObject(i);
			if (s.optString("user_uid").equals(user.getString("user_uid"))
					&& s.optString("exam_uid").equals(exam.getString("exam_uid"))) {
				mine.put(s);
			}
		}
		return mine;
	}

	private static String gradeUid(JSONObject user, JSONObject exam, int attempt) throws Exception {
		return exam.getString("exam_uid") + "-" + user.getString("user_uid") + "-" + attempt;
	}

	private static boolean published(JSONObject exam) {
		return "Y".equals(exam.optString("is_allow_view_paperAnswer"));
	}

	/** The school's array of that name; a school without one gets an empty one. */
	private static JSONArray array(JSONObject school, String name) throws Exception {
		if (!school.has(name)) {
			school.put(name, new JSONArray());
		}
		return school.getJSONArray(name);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
