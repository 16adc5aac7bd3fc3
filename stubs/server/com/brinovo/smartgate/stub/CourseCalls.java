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
 * The school server's course calls (LessonService.ashx and OfflineTrainService.ashx). A school's
 * "lessonFolders" form a tree by parent_uid; its "lessons" sit in folders and hold their coursewares;
 * "userLessons" are the users' courses (elected or assigned, with their train uids and progress: 100
 * is finished), "studyNotes", "lessonEvaluations" and "lessonQuestions" (with their answers) belong to
 * lessons, and "offlineTrains" hold their users and sign records. Electing adds to userLessons.
 */
public class CourseCalls {

	private static final int PAGE = 10;

	private final Store store;

	private CourseCalls(Store store) {
		this.store = store;
	}

	static void register(Map<String, Call> calls, Store store) {
		CourseCalls c = new CourseCalls(store);
		calls.put("getLessonSortVer2", c::getLessonSortVer2);
		calls.put("getElectiveCenterLessonInfo", c::getElectiveCenterLessonInfo);
		calls.put("doElective", c::doElective);
		calls.put("getUserLessonList", c::getUserLessonList);
		calls.put("getLessonInfo", c::getLessonInfo);
		calls.put("getCoursewares", c::getCoursewares);
		calls.put("getStudyNotes", c::getStudyNotes);
		calls.put("getLessonEvaluationList", c::getLessonEvaluationList);
		calls.put("getQuestionAnswerDeatil", c::getQuestionAnswerDeatil);
		calls.put("getOfflineTrainList", c::getOfflineTrainList);
		calls.put("offlineTrainLessonSignRecord", c::offlineTrainLessonSignRecord);
		calls.put("scanSign", c::scanSign);
		calls.put("getSmartPlayerArgs", c::getSmartPlayerArgs);
		calls.put("addStudyNotes", c::addStudyNotes);
		calls.put("delStudyNote", c::delStudyNote);
		calls.put("addLessonEvaluation", c::addLessonEvaluation);
		calls.put("getLessonQuestionList", c::getLessonQuestionList);
		calls.put("getLessonQuestionAnswerList", c::getLessonQuestionAnswerList);
		calls.put("addLessonQuestion", c::addLessonQuestion);
		calls.put("answerLessonQuestion", c::answerLessonQuestion);
		calls.put("saveLessonRecord", c::saveLessonRecord);
	}

	/**
	 * The subfolders of folderUid (the top ones when absent), after a first entry "全部" that stands for
	 * folderUid itself; counts are the courses below each, with type=mine those of the user's courses
	 * of that status, and then folders without any are left out.
	 */
	private Object getLessonSortVer2(Request r) throws Exception {
		JSONObject user = r.user();
		JSONObject school = r.school();
		String parent = r.param("folderUid");
		JSONArray mine = "mine".equals(r.param("type")) ? userLessons(school, user, r.param("status")) : null;
		JSONArray inkey = new JSONArray().put(new JSONObject().put("folder_uid", parent).put("parent_uid", parent)
				.put("folder_name", "全部").put("count", count(school, parent, mine)).put("has_child", "N"));
		JSONArray folders = array(school, "lessonFolders");
		for (int i = 0; i < folders.length(); i++) {
			JSONObject folder = folders.getJSONObject(i);
			if (!folder.optString("parent_uid").equals(parent)) {
				continue;
			}
			String uid = folder.getString("folder_uid");
			int count = count(school, uid, mine);
			if (mine != null && count == 0) {
				continue;
			}
			inkey.put(new JSONObject().put("folder_uid", uid).put("parent_uid", parent)
					.put("folder_name", folder.getString("folder_name")).put("count", count)
					.put("has_child", children(school, uid) ? "Y" : "N"));
		}
		return new JSONObject().put("inkey", inkey);
	}

	/** The elective center: the lessons in folderUid and below, or those whose name contains wd, with the user's status. */
	private Object getElectiveCenterLessonInfo(Request r) throws Exception {
		JSONObject user = r.user();
		JSONObject school = r.school();
		String wd = r.param("wd");
		JSONArray found = new JSONArray();
		JSONArray lessons = array(school, "lessons");
		for (int i = 0; i < lessons.length(); i++) {
			JSONObject lesson = lessons.getJSONObject(i);
			if (wd.isEmpty() ? !within(school, lesson, r.param("folderUid")) : !lesson.getString("lesson_name").contains(wd)) {
				continue;
			}
			JSONObject mine = userLesson(school, user, lesson.getString("lesson_uid"));
			JSONObject row = new JSONObject().put("rowId", found.length() + 1);
			for (String field : new String[] { "lesson_uid", "lesson_code", "lesson_name", "lesson_integral",
					"is_allow_elective", "is_allow_approve", "create_time", "HasGrade" }) {
				row.put(field, lesson.optString(field));
			}
			JSONObject folder = folder(school, lesson.optString("folder_uid"));
			found.put(row.put("lesson_hour", lesson.optDouble("lesson_hour")).put("lesson_fee", lesson.optDouble("lesson_fee"))
					.put("modify_time", lesson.optString("create_time")).put("end_time", orNull(lesson.optString("end_time")))
					.put("folder_name", folder == null ? "" : folder.getString("folder_name"))
					.put("full_folder_name", fullName(school, folder))
					.put("elective_lessonStatus", mine == null ? "选修" : mine.optString("status", "已选修"))
					.put("lessonImageUrl", url(r, lesson.optString("lessonImageUrl"))));
		}
		return page(found, r, "pNum");
	}

	/** Elects a lesson: refused when it has a fee or does not allow electing; needs approval when it says so. */
	private Object doElective(Request r) throws Exception {
		JSONObject user = r.user();
		JSONObject school = r.school();
		JSONObject lesson = lesson(school, r.param("lessonUid"));
		if (userLesson(school, user, lesson.getString("lesson_uid")) != null) {
			throw new Refused("已选修该课程");
		}
		if (lesson.optDouble("lesson_fee") > 0) {
			throw new Refused("该课程需付费，请登录web端进行付费");
		}
		if (!"Y".equals(lesson.optString("is_allow_elective"))) {
			throw new Refused("该课程不允许选修");
		}
		boolean approve = "Y".equals(lesson.optString("is_allow_approve"));
		String status = approve ? "审批中" : "已选修";
		JSONObject mine = new JSONObject().put("user_uid", user.getString("user_uid"))
				.put("lesson_uid", lesson.getString("lesson_uid")).put("status", status).put("train_type_code", "0000")
				.put("studyProgress", 0).put("attend_times", 0).put("begin_time", now());
		if (!approve) {
			String id = UUID.randomUUID().toString();
			mine.put("train_uid", "T-" + id).put("train_lesson_uid", "TL-" + id);
		}
		array(school, "userLessons").put(mine);
		return new JSONObject().put("msg", approve ? "选课申请已提交，等待审批" : "选课成功")
				.put("lesson_Uid", lesson.getString("lesson_uid")).put("elective_lessonStatus", status);
	}

	/** The user's courses, unfinished or finished (studyProgress 100), in foldUid and below, whose name contains WD. */
	private Object getUserLessonList(Request r) throws Exception {
		JSONObject user = r.user();
		JSONObject school = r.school();
		JSONArray mine = userLessons(school, user, r.param("status"));
		JSONArray found = new JSONArray();
		// the offline cache screens: type downloadLesson lists the lessonUids (the cached ones), unDownloadLesson the others
		java.util.List<String> cached = java.util.Arrays.asList(r.param("lessonUids").toUpperCase().split(","));
		for (int i = 0; i < mine.length(); i++) {
			JSONObject course = mine.getJSONObject(i);
			JSONObject lesson = lesson(school, course.getString("lesson_uid"));
			if (!within(school, lesson, r.param("foldUid")) || !lesson.getString("lesson_name").contains(r.param("WD"))
					|| r.param("type").endsWith("ownloadLesson") && cached.contains(lesson.getString("lesson_uid").toUpperCase())
							!= "downloadLesson".equals(r.param("type"))) {
				continue;
			}
			found.put(new JSONObject().put("train_uid", course.optString("train_uid"))
					.put("lesson_name", lesson.getString("lesson_name")).put("lesson_uid", lesson.getString("lesson_uid"))
					.put("lesson_hour", lesson.optString("lesson_hour")).put("attend_hour", course.optString("attend_hour"))
					.put("lesson_introduction", lesson.optString("lesson_introduction"))
					.put("AttendEndTime", course.optString("AttendEndTime")).put("attend_times", course.optInt("attend_times"))
					.put("begin_time", course.optString("begin_time"))
					.put("hasAttended", course.optInt("attend_times") > 0 ? "Y" : "N")
					.put("end_timeMobile", orNull(lesson.optString("end_time")))
					.put("lessonImageUrl", url(r, lesson.optString("lessonImageUrl")))
					.put("lesson_integral", lesson.optString("lesson_integral"))
					.put("studyProgress", course.optInt("studyProgress"))
					.put("trainTypeCode", course.optString("train_type_code"))
					.put("trainLessonUid", course.optString("train_lesson_uid")));
		}
		return page(found, r, "pNum");
	}

	/** A lesson's detail, with the user's train uids and attend time when it is one of the user's courses. */
	private Object getLessonInfo(Request r) throws Exception {
		JSONObject user = r.user();
		JSONObject school = r.school();
		JSONObject lesson = lesson(school, r.param("lessonUid"));
		String lessonUid = lesson.getString("lesson_uid");
		JSONObject mine = userLesson(school, user, lessonUid);
		if (mine == null) {
			mine = new JSONObject();
		}
		JSONObject inkey = new JSONObject();
		for (String field : new String[] { "lesson_uid", "lesson_name", "lesson_integral", "lesson_hour",
				"lesson_introduction", "creator", "creator_user_uid", "lesson_object", "lesson_target" }) {
			inkey.put(field, lesson.optString(field));
		}
		int learners = 0;
		JSONArray all = array(school, "userLessons");
		for (int i = 0; i < all.length(); i++) {
			learners += all.getJSONObject(i).optString("lesson_uid").equals(lessonUid) ? 1 : 0;
		}
		int stars = 0;
		JSONArray evaluations = of(array(school, "lessonEvaluations"), lessonUid);
		for (int i = 0; i < evaluations.length(); i++) {
			stars += evaluations.getJSONObject(i).optInt("lesson_level");
		}
		return new JSONObject().put("inkey", inkey.put("train_uid", mine.optString("train_uid"))
				.put("train_lesson_uid", mine.optString("train_lesson_uid"))
				.put("train_type_code", mine.optString("train_type_code"))
				.put("begin_time", mine.optString("begin_time")).put("AttendBeginTime", mine.optString("begin_time"))
				.put("AttendEndTime", mine.optString("AttendEndTime"))
				.put("end_time", lesson.optString("end_time")).put("end_timeMobile", orNull(lesson.optString("end_time")))
				.put("lesson_ImageUrl", url(r, lesson.optString("lessonImageUrl")))
				.put("study_count", String.valueOf(learners))
				.put("lesson_EvalLevel", String.valueOf(evaluations.length() == 0 ? 0
						: Math.round((float) stars / evaluations.length()))));
	}

	/** The lesson's coursewares with their files, as createCourseware reads them. */
	private Object getCoursewares(Request r) throws Exception {
		r.user();
		JSONObject lesson = lesson(r.school(), r.param("lessonUid"));
		JSONArray courses = new JSONArray(lesson.optJSONArray("coursewares") == null ? "[]"
				: lesson.getJSONArray("coursewares").toString());
		for (int i = 0; i < courses.length(); i++) {
			JSONArray files = courses.getJSONObject(i).getJSONArray("entranceUrls");
			for (int k = 0; k < files.length(); k++) {
				files.getJSONObject(k).put("url", url(r, files.getJSONObject(k).getString("url")));
			}
		}
		return new JSONObject().put("inkey", new JSONObject().put("lessonUid", lesson.getString("lesson_uid"))
				.put("courses", courses));
	}

	/** The user's notes on a lesson (and on one courseware or file when courseHash or fileName is sent), newest first. */
	private Object getStudyNotes(Request r) throws Exception {
		JSONObject user = r.user();
		JSONArray notes = of(array(r.school(), "studyNotes"), r.param("lessonUid"));
		JSONArray found = new JSONArray();
		for (int i = notes.length() - 1; i >= 0; i--) {
			JSONObject note = notes.getJSONObject(i);
			if (note.optString("user_uid").equals(user.getString("user_uid"))
					&& (r.param("courseHash").isEmpty() || r.param("courseHash").equals(note.optString("course_hash")))
					&& (r.param("fileName").isEmpty() || r.param("fileName").equals(note.optString("file_name")))) {
				found.put(note);
			}
		}
		return page(found, r, "pNum");
	}

	/** A lesson's comments, newest first. */
	private Object getLessonEvaluationList(Request r) throws Exception {
		r.user();
		return page(reversed(of(array(r.school(), "lessonEvaluations"), r.param("lessonUid"))), r, "pNum");
	}

	/** A lesson's questions, newest first, each as [question, answers]. */
	private Object getQuestionAnswerDeatil(Request r) throws Exception {
		r.user();
		JSONArray questions = reversed(of(array(r.school(), "lessonQuestions"), r.param("lessonUid")));
		JSONArray found = new JSONArray();
		for (int i = 0; i < questions.length(); i++) {
			JSONObject question = new JSONObject(questions.getJSONObject(i).toString());
			JSONArray answers = (JSONArray) question.remove("answers");
			answers = answers == null ? new JSONArray() : answers;
			for (int k = 0; k < answers.length(); k++) {
				answers.getJSONObject(k).put("lesson_question_uid", question.getString("lesson_question_uid"));
			}
			found.put(new JSONArray().put(question.put("answer_count", String.valueOf(answers.length()))).put(answers));
		}
		return page(found, r, "pNum");
	}

	/** The offline trainings the user takes part in, with their status from today's date. */
	private Object getOfflineTrainList(Request r) throws Exception {
		JSONObject user = r.user();
		JSONArray trains = array(r.school(), "offlineTrains");
		JSONArray found = new JSONArray();
		for (int i = 0; i < trains.length(); i++) {
			JSONObject train = trains.getJSONObject(i);
			if (takesPart(train, user)) {
				found.put(new JSONObject().put("trainName", train.getString("trainName"))
						.put("trainLessonUid", train.getString("trainLessonUid"))
						.put("lessonName", train.optString("lessonName"))
						.put("validatePeroid", train.getString("begin") + " 至 " + train.getString("end"))
						.put("status", status(train)));
			}
		}
		return page(found, r, "pageSize");
	}

	/** The user's sign records of a training lesson. */
	private Object offlineTrainLessonSignRecord(Request r) throws Exception {
		JSONObject user = r.user();
		JSONObject train = train(r, user);
		JSONArray signs = array(train, "signs");
		JSONArray inkey = new JSONArray();
		for (int i = 0; i < signs.length(); i++) {
			JSONObject sign = signs.getJSONObject(i);
			if (sign.optString("user_uid").equals(user.getString("user_uid"))) {
				inkey.put(new JSONObject().put("signIn", sign.optString("signIn")).put("signOut", sign.optString("signOut")));
			}
		}
		return new JSONObject().put("inkey", inkey);
	}

	/**
	 * A scanned sign on signDate (a time of the server's clock is added to a bare date): the day's first
	 * scan signs in, the next one signs out. Only while the training is on.
	 */
	private Object scanSign(Request r) throws Exception {
		JSONObject user = r.user();
		JSONObject train = train(r, user);
		if (status(train) != 0) {
			throw new Refused("培训不在进行中，不能签到");
		}
		String time = r.param("signDate");
		if (time.isEmpty()) {
			throw new Refused("签到时间不能为空");
		}
		if (time.length() == 10) {
			time += now().substring(10);
		}
		JSONArray signs = array(train, "signs");
		for (int i = 0; i < signs.length(); i++) {
			JSONObject sign = signs.getJSONObject(i);
			if (sign.optString("user_uid").equals(user.getString("user_uid"))
					&& sign.optString("signIn").startsWith(time.substring(0, 10)) && sign.optString("signOut").isEmpty()) {
				sign.put("signOut", time);
				return new JSONObject().put("msg", "签退成功");
			}
		}
		signs.put(new JSONObject().put("user_uid", user.getString("user_uid")).put("signIn", time).put("signOut", ""));
		return new JSONObject().put("msg", "签到成功");
	}

	/** The local course server's arguments for a lesson (see LocalCourseServer.encode). */
	private Object getSmartPlayerArgs(Request r) throws Exception {
		JSONObject user = r.user();
		JSONObject school = r.school();
		JSONObject lesson = lesson(school, r.param("lessonUid"));
		return new JSONObject().put("lessonUid", lesson.getString("lesson_uid")).put("SMARTARGS", LocalCourseServer
				.encode(school.getString("serverURL"), user.getString("user_uid"), lesson.getString("lesson_uid"), r.param("trainUid")));
	}

	/** A note of the user at a courseware file's position; an empty note is refused. */
	private Object addStudyNotes(Request r) throws Exception {
		JSONObject user = r.user();
		JSONObject school = r.school();
		JSONObject lesson = lesson(school, r.param("lessonUid"));
		if (r.param("note").trim().isEmpty()) {
			throw new Refused("笔记内容不能为空");
		}
		JSONObject mine = userLesson(school, user, lesson.getString("lesson_uid"));
		array(school, "studyNotes").put(new JSONObject().put("train_note_uid", "N-" + UUID.randomUUID())
				.put("user_uid", user.getString("user_uid")).put("lesson_uid", lesson.getString("lesson_uid"))
				.put("train_uid", r.param("trainUid")).put("train_lesson_uid", mine == null ? "" : mine.optString("train_lesson_uid"))
				.put("course_hash", r.param("courseHash")).put("file_name", r.param("fileName")).put("note", r.param("note"))
				.put("cur_study_position", r.param("curStudyPos")).put("create_time", now()));
		return new JSONObject().put("msg", "笔记添加成功");
	}

	/** Deletes one of the user's notes. */
	private Object delStudyNote(Request r) throws Exception {
		JSONObject user = r.user();
		JSONArray notes = array(r.school(), "studyNotes");
		for (int i = 0; i < notes.length(); i++) {
			JSONObject note = notes.getJSONObject(i);
			if (note.optString("train_note_uid").equals(r.param("trainNoteUid"))
					&& note.optString("user_uid").equals(user.getString("user_uid"))) {
				notes.remove(i);
				return new JSONObject().put("msg", "笔记删除成功");
			}
		}
		throw new Refused("笔记不存在");
	}

	/** A comment with its stars (1-5). */
	private Object addLessonEvaluation(Request r) throws Exception {
		JSONObject user = r.user();
		JSONObject school = r.school();
		JSONObject lesson = lesson(school, r.param("lessonUid"));
		if (r.param("evaCon").trim().isEmpty()) {
			throw new Refused("评论内容不能为空");
		}
		array(school, "lessonEvaluations").put(new JSONObject().put("lesson_uid", lesson.getString("lesson_uid"))
				.put("user_uid", user.getString("user_uid")).put("user_name", user.optString("user_name"))
				.put("lesson_level", Math.max(1, Math.min(5, parse(r.param("lessonLevel"), 5))))
				.put("lesson_evaluation_con", r.param("evaCon")).put("create_time", now()));
		return new JSONObject().put("msg", "评论成功");
	}

	/** A lesson's questions (on one courseware when courseHash is sent), newest first, with their answer counts. */
	private Object getLessonQuestionList(Request r) throws Exception {
		r.user();
		JSONArray questions = reversed(of(array(r.school(), "lessonQuestions"), r.param("lessonUid")));
		JSONArray found = new JSONArray();
		for (int i = 0; i < questions.length(); i++) {
			JSONObject question = new JSONObject(questions.getJSONObject(i).toString());
			if (r.param("courseHash").isEmpty() || r.param("courseHash").equals(question.optString("course_hash"))) {
				JSONArray answers = (JSONArray) question.remove("answers");
				found.put(question.put("answer_count", answers == null ? 0 : answers.length()));
			}
		}
		return page(found, r, "pNum");
	}

	/** A question and a page of its answers: inkey [question, answers]. */
	private Object getLessonQuestionAnswerList(Request r) throws Exception {
		r.user();
		JSONObject question = new JSONObject(question(r).toString());
		JSONArray answers = (JSONArray) question.remove("answers");
		answers = answers == null ? new JSONArray() : answers;
		for (int k = 0; k < answers.length(); k++) {
			answers.getJSONObject(k).put("lesson_question_uid", question.getString("lesson_question_uid"));
		}
		JSONObject data = page(answers, r, "pNum");
		return data.put("inkey", new JSONArray().put(question.put("answer_count", answers.length())).put(data.get("inkey")));
	}

	/** A question of the user at a courseware file's position. */
	private Object addLessonQuestion(Request r) throws Exception {
		JSONObject user = r.user();
		JSONObject school = r.school();
		JSONObject lesson = lesson(school, r.param("lessonUid"));
		if (r.param("questionCon").trim().isEmpty()) {
			throw new Refused("问题内容不能为空");
		}
		array(school, "lessonQuestions").put(new JSONObject().put("lesson_question_uid", "Q-" + UUID.randomUUID())
				.put("lesson_uid", lesson.getString("lesson_uid")).put("user_uid", user.getString("user_uid"))
				.put("course_hash", r.param("courseHash")).put("file_name", r.param("fileName"))
				.put("cur_study_position", r.param("curStudyPos")).put("question_content", r.param("questionCon"))
				.put("create_time", now()).put("answers", new JSONArray()));
		return new JSONObject().put("msg", "提问成功");
	}

	/** An answer of the user to a question. */
	private Object answerLessonQuestion(Request r) throws Exception {
		JSONObject user = r.user();
		JSONObject question = question(r);
		if (r.param("answerCon").trim().isEmpty()) {
			throw new Refused("回答内容不能为空");
		}
		array(question, "answers").put(new JSONObject().put("question_answer_uid", "A-" + UUID.randomUUID())
				.put("user_uid", user.getString("user_uid")).put("user_name", user.optString("user_name"))
				.put("answer_content", r.param("answerCon")).put("create_time", now()));
		return new JSONObject().put("msg", "回答成功");
	}

	/**
	 * A learning session of one of the user's courses: one more attendance, its hours added to attend_hour and
	 * the progress the share of the lesson's hours learnt (100 at most).
	 */
	private Object saveLessonRecord(Request r) throws Exception {
		JSONObject user = r.user();
		JSONObject school = r.school();
		JSONObject lesson = lesson(school, r.param("lessonUid"));
		JSONObject mine = userLesson(school, user, lesson.getString("lesson_uid"));
		if (mine == null) {
			throw new Refused("未选修该课程");
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		double hours = (format.parse(r.param("endTime")).getTime() - format.parse(r.param("beginTime")).getTime()) / 3600000.0;
		if (hours <= 0) {
			throw new Refused("学习时间有误");
		}
		double attended = mine.optDouble("attend_hour", 0) + hours;
		mine.put("attend_times", mine.optInt("attend_times") + 1).put("attend_hour", String.format("%.2f", attended))
				.put("studyProgress", Math.max(mine.optInt("studyProgress"),
						(int) Math.min(100, Math.round(100 * attended / lesson.optDouble("lesson_hour", 1)))));
		array(school, "lessonRecords").put(new JSONObject().put("user_uid", user.getString("user_uid"))
				.put("lesson_uid", lesson.getString("lesson_uid")).put("train_uid", r.param("trainUid"))
				.put("begin_time", r.param("beginTime")).put("end_time", r.param("endTime")));
		return new JSONObject().put("msg", "学习记录保存成功");
	}

	private static JSONObject question(Request r) throws Exception {
		JSONArray questions = array(r.school(), "lessonQuestions");
		for (int i = 0; i < questions.length(); i++) {
			if (questions.getJSONObject(i).optString("lesson_question_uid").equals(r.param("lessonQuestionUid"))) {
				return questions.getJSONObject(i);
			}
		}
		throw new Refused("问题不存在");
	}

	/** The user's courses: "unfinished" below 100% progress, "finished" at 100%, all otherwise; courses awaiting approval are not yet the user's. */
	private static JSONArray userLessons(JSONObject school, JSONObject user, String status) throws Exception {
		JSONArray all = array(school, "userLessons");
		JSONArray mine = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject course = all.getJSONObject(i);
			boolean finished = course.optInt("studyProgress") >= 100;
			if (course.optString("user_uid").equals(user.getString("user_uid")) && !"审批中".equals(course.optString("status"))
					&& ("unfinished".equals(status) ? !finished : !"finished".equals(status) || finished)) {
				mine.put(course);
			}
		}
		return mine;
	}

	private static JSONObject userLesson(JSONObject school, JSONObject user, String lessonUid) throws Exception {
		JSONArray all = array(school, "userLessons");
		for (int i = 0; i < all.length(); i++) {
			JSONObject course = all.getJSONObject(i);
			if (course.optString("user_uid").equals(user.getString("user_uid"))
					&& course.optString("lesson_uid").equalsIgnoreCase(lessonUid)) {
				return course;
			}
		}
		return null;
	}

	/** The lesson (the app upper-cases uids of my courses). */
	private static JSONObject lesson(JSONObject school, String lessonUid) throws Exception {
		JSONArray lessons = array(school, "lessons");
		for (int i = 0; i < lessons.length(); i++) {
			if (lessons.getJSONObject(i).getString("lesson_uid").equalsIgnoreCase(lessonUid)) {
				return lessons.getJSONObject(i);
			}
		}
		throw new Refused("课程不存在");
	}

	private static JSONObject folder(JSONObject school, String folderUid) throws Exception {
		JSONArray folders = array(school, "lessonFolders");
		for (int i = 0; i < folders.length(); i++) {
			if (folders.getJSONObject(i).getString("folder_uid").equals(folderUid)) {
				return folders.getJSONObject(i);
			}
		}
		return null;
	}

	private static boolean children(JSONObject school, String folderUid) throws Exception {
		JSONArray folders = array(school, "lessonFolders");
		for (int i = 0; i < folders.length(); i++) {
			if (folders.getJSONObject(i).optString("parent_uid").equals(folderUid)) {
				return true;
			}
		}
		return false;
	}

	/** Whether the lesson is in the folder or below it; every lesson is within "" (all). */
	private static boolean within(JSONObject school, JSONObject lesson, String folderUid) throws Exception {
		for (JSONObject folder = folder(school, lesson.optString("folder_uid")); !folderUid.isEmpty(); folder = folder(
				school, folder.optString("parent_uid"))) {
			if (folder == null) {
				return false;
			}
			if (folder.getString("folder_uid").equals(folderUid)) {
				return true;
			}
		}
		return true;
	}

	/** The lessons within the folder, or of those the user's courses. */
	private static int count(JSONObject school, String folderUid, JSONArray mine) throws Exception {
		int count = 0;
		JSONArray lessons = array(school, "lessons");
		for (int i = 0; i < lessons.length(); i++) {
			JSONObject lesson = lessons.getJSONObject(i);
			if (within(school, lesson, folderUid) && (mine == null || of(mine, lesson.getString("lesson_uid")).length() > 0)) {
				count++;
			}
		}
		return count;
	}

	private static String fullName(JSONObject school, JSONObject folder) throws Exception {
		String name = "";
		for (; folder != null; folder = folder(school, folder.optString("parent_uid"))) {
			name = folder.getString("folder_name") + (name.isEmpty() ? "" : "/" + name);
		}
		return name;
	}

	/** The entries of a lesson. */
	private static JSONArray of(JSONArray all, String lessonUid) throws Exception {
		JSONArray found = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).optString("lesson_uid").equalsIgnoreCase(lessonUid)) {
				found.put(all.getJSONObject(i));
			}
		}
		return found;
	}

	private static JSONArray reversed(JSONArray all) throws Exception {
		JSONArray found = new JSONArray();
		for (int i = all.length() - 1; i >= 0; i--) {
			found.put(all.get(i));
		}
		return found;
	}

	private static JSONObject train(Request r, JSONObject user) throws Exception {
		JSONArray trains = array(r.school(), "offlineTrains");
		for (int i = 0; i < trains.length(); i++) {
			JSONObject train = trains.getJSONObject(i);
			if (train.getString("trainLessonUid").equals(r.param("trainLessonUid")) && takesPart(train, user)) {
				return train;
			}
		}
		throw new Refused("没有这个培训课程");
	}

	private static boolean takesPart(JSONObject train, JSONObject user) throws Exception {
		JSONArray users = array(train, "users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getString(i).equals(user.getString("user_uid"))) {
				return true;
			}
		}
		return false;
	}

	/** -1 not begun, 0 on, 1 over, from today's date and the training's "begin" and "end" days. */
	private static int status(JSONObject train) throws Exception {
		String today = now().substring(0, 10);
		return today.compareTo(train.getString("begin")) < 0 ? -1 : today.compareTo(train.getString("end")) > 0 ? 1 : 0;
	}

	/** data of a list: the page pageIndex of the size sent in sizeParam (10 when not sent) and totalPageNum. */
	private static JSONObject page(JSONArray all, Request r, String sizeParam) throws Exception {
		int size = Math.max(1, parse(r.param(sizeParam), PAGE));
		int pageIndex = Math.max(1, parse(r.param("pageIndex"), 1));
		JSONArray inkey = new JSONArray();
		for (int i = (pageIndex - 1) * size; i < all.length() && i < pageIndex * size; i++) {
			inkey.put(all.get(i));
		}
		return new JSONObject().put("totalPageNum", (all.length() + size - 1) / size).put("inkey", inkey);
	}

	private static int parse(String value, int otherwise) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static JSONArray array(JSONObject owner, String name) throws Exception {
		if (!owner.has(name)) {
			owner.put(name, new JSONArray());
		}
		return owner.getJSONArray(name);
	}

	/** A date the app shows "无限制" for when it is the text "null". */
	private static Object orNull(String date) {
		return date.isEmpty() ? JSONObject.NULL : date;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String url(Request r, String path) throws Exception {
		return path.isEmpty() ? "" : r.school().optString("serverURL") + path;
	}
}
