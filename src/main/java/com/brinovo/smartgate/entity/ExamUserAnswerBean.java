/*
 * Maps one row of the exam_useranswer table onto fields through the dao annotations, holding a
 * user's saved state in an exam or assignment: the answers as a JSON string, time left, current
 * question and sub-question positions, and a continue-or-submit value. getAnswerMap parses the
 * answer string on first use into a question-id-to-answer map and caches it in answerMap, which
 * has no column annotation and so lives only in memory.
 */
package com.brinovo.smartgate.entity;

import android.text.TextUtils;

import com.brinovo.smartgate.dao.IArgs;
import com.brinovo.smartgate.dao.IColumn;
import com.brinovo.smartgate.dao.IID;
import com.brinovo.smartgate.dao.ITableName;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考试（含模拟考试）或作业中用户答案
 */
@ITableName("exam_useranswer")
public class ExamUserAnswerBean {
	/** 自增长ID号 */
	@IID(autoIncrement=true)
	@IColumn("_id")
	private String _id;
	
	/** 用户uid */
	@IArgs("user_uid")
	@IColumn("user_uid")
	private String userUid;
	
	/** 考试uid */
	@IArgs("exam_uid")
	@IColumn("exam_uid")
	private String examUid;
	
	/** 考试安排uid */
	@IColumn("exam_arrange_uid")
	private String examArrangeUid;
	
	/** 考试成绩uid */
	@IColumn("exam_grade_uid")
	private String examGradeUid;
	
	/** 试卷类型  */
	@IColumn("paper_type_code")
	private String paperTypeCode;
	
	/** 参加考试的试卷信息  */
	@IColumn("paper_exam_info")
	private String paperExamInfo;
	
	/** 试卷答案  */
	@IColumn("user_answer")
	private String userAnswer;
	
	/** 剩余考试时间  */
	@IColumn("allow_exam_time")
	private int allowExamTime;
	
	/** 题目的索引  */
	@IColumn("question_index")
	private int questionIndex;
	
	/** 小题的索引  */
	@IColumn("subquestion_index")
	private int subquestionIndex;
	
	/** 继续考试或者提交试卷  */
	@IColumn("continue_or_submit")
	private int continueOrSubmit;
	
	/**
	 * Built by the first successful getAnswerMap call and never rebuilt afterward, so a later
	 * setUserAnswer is not reflected in it; set userAnswer before the map is first read.
	 */
	private Map<String, String> answerMap;

	public String getUserUid() {
		return userUid;
	}

	public void setUserUid(String userUid) {
		this.userUid = userUid;
	}

	public String getExamUid() {
		return examUid;
	}

	public void setExamUid(String examUid) {
		this.examUid = examUid;
	}

	public String getExamArrangeUid() {
		return examArrangeUid;
	}

	public void setExamArrangeUid(String examArrangeUid) {
		this.examArrangeUid = examArrangeUid;
	}

	public String getExamGradeUid() {
		return examGradeUid;
	}

	public void setExamGradeUid(String examGradeUid) {
		this.examGradeUid = examGradeUid;
	}

	public String getPaperTypeCode() {
		return paperTypeCode;
	}

	public void setPaperTypeCode(String paperTypeCode) {
		this.paperTypeCode = paperTypeCode;
	}

	public String getPaperExamInfo() {
		return paperExamInfo;
	}

	public void setPaperExamInfo(String paperExamInfo) {
		this.paperExamInfo = paperExamInfo;
	}

	public String getUserAnswer() {
		return userAnswer;
	}

	public void setUserAnswer(String userAnswer) {
		this.userAnswer = userAnswer;
	}

	public int getAllowExamTime() {
		return allowExamTime;
	}

	public void setAllowExamTime(int allowExamTime) {
		this.allowExamTime = allowExamTime;
	}

	public int getQuestionIndex() {
		return questionIndex;
	}

	public void setQuestionIndex(int questionIndex) {
		this.questionIndex = questionIndex;
	}

	public int getSubquestionIndex() {
		return subquestionIndex;
	}

	public void setSubquestionIndex(int subquestionIndex) {
		this.subquestionIndex = subquestionIndex;
	}

	public int getContinueOrSubmit() {
		return continueOrSubmit;
	}

	public void setContinueOrSubmit(int continueOrSubmit) {
		this.continueOrSubmit = continueOrSubmit;
	}
	
	/**
	 * Parses userAnswer as a JSON array of objects, taking each object's "qid" as key and "a" as
	 * value; for example [{"qid":"q1","a":"B"},{"qid":"q2","a":"AC"}] gives {q1=B, q2=AC}. A
	 * repeated qid keeps the last answer, and a missing key becomes the empty string because
	 * optString returns "" for it. A null or empty userAnswer leaves the map null and returns
	 * null.
	 */
	public Map<String, String> getAnswerMap() {
		try {
			if (answerMap == null) {
				if (!TextUtils.isEmpty(userAnswer)) {
					JSONArray jsonArray = new JSONArray(userAnswer);
					answerMap = new HashMap<String, String>();
					JSONObject jsonObject;
					String qid;
					String a;
					// The array length is read once into sum rather than on every pass.
					for (int i = 0, sum = jsonArray.length(); i < sum; i++)  {
						jsonObject = jsonArray.optJSONObject(i);
						qid = jsonObject.optString("qid");
						a = jsonObject.optString("a");
						answerMap.put(qid, a);
					}
				}
			}
			
		} catch (JSONException e) {
			// Malformed JSON fails in the JSONArray constructor before the map is created, so the
			// method returns null and will try to parse again on the next call.
			e.printStackTrace();
			
		}
		return answerMap;
	}

	/**
	 * answerMap prints as null until getAnswerMap has built it.
	 */
	@Override
	public String toString() {
		return "ExamUserAnswerBean [_id=" + _id + ", userUid=" + userUid
				+ ", examUid=" + examUid + ", examArrangeUid=" + examArrangeUid
				+ ", examGradeUid=" + examGradeUid + ", paperTypeCode="
				+ paperTypeCode + ", paperExamInfo=" + paperExamInfo
				+ ", userAnswer=" + userAnswer + ", allowExamTime="
				+ allowExamTime + ", questionIndex=" + questionIndex
				+ ", subquestionIndex=" + subquestionIndex + ", continueOrSubmit="
				+ continueOrSubmit + ", answerMap=" + answerMap + "]";
	}
	
}
