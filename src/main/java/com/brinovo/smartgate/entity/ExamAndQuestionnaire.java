/*
 * Holds one exam or questionnaire record as plain fields with getters and setters, and can be
 * passed between Android components either by Java serialization or as a Parcelable. writeToParcel
 * sends its fields one after another through a ParcelCompat wrapped around the Parcel. CREATOR
 * hands an incoming Parcel to the private constructor, which reads the values back in that same
 * sequence. Because the values carry no names in the parcel, the write list and the read list must
 * match entry for entry and type for type whenever a field is added, removed or moved.
 */
package com.brinovo.smartgate.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinovo.smartgate.ParcelCompat;

import java.io.Serializable;

/**
 * 考试与问卷实体类
 */
public class ExamAndQuestionnaire implements Serializable, Parcelable{
	/**
	 * Fixed identifier checked by Java serialization; changing it makes instances serialized under
	 * the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 2296402780988055125L;
	 /***   考试标识  */
    private String examUid;
    /***   考试名称*/
    private String examName;
    /***   试卷标识 */
    private String paperUid;
    /***   考试时长 */
    private int examTime;
    /***   是否开卷 */
    private String isopenBook;
    /*** 最大考试次数 */
    private int maxexamNum;
    /*** 考试安排UID */
    private String examarrangeUid;
    /*** 考试开始时间*/
    private String beginTime;
    /*** 考试结束时间*/
    private String endTime;
    /*** 参加考试时间 */
    private String attendTime;
    /*** 考试次数 */
    private int attendTimes;
    /*** 是否允许查看试卷*/
    private String isAllowSeePaper;
    /*** 问卷标识  */
    private String quesnaireUid;
    /*** 出错信息*/
    private String error;
    /*** 考试类型引用码(自定义引用码使用)   */
    private String papertypeCode;
    /*** 满分（for练习）     */
    private String total_score;
    /*** 考试班级  */
    private String examClass_code;
    /*** 分数  */
    private String score;
    /***  总页数*/
    private String totalPageNum;
    /*** 最后更新时间*/
    private String last_update_time; 
    /*** 是否允许查看试题答案  */
    private String is_allow_view_paperAnswer;

	public String getIs_allow_view_paperAnswer() {
		return is_allow_view_paperAnswer;
	}

	public void setIs_allow_view_paperAnswer(String is_allow_view_paperAnswer) {
		this.is_allow_view_paperAnswer = is_allow_view_paperAnswer;
	}

	public String getLast_update_time() {
		return last_update_time;
	}

	public void setLast_update_time(String last_update_time) {
		this.last_update_time = last_update_time;
	}

	public String getExamClass_code() {
		return examClass_code;
	}

	public void setExamClass_code(String examClass_code) {
		this.examClass_code = examClass_code;
	}

	public String getAttendTime() {
		return attendTime;
	}

	public void setAttendTime(String attendTime) {
		this.attendTime = attendTime;
	}

	public String getTotal_score() {
		return total_score;
	}

	public void setTotal_score(String total_score) {
		this.total_score = total_score;
	}

	public int getExamTime() {
		return examTime;
	}

	public void setExamTime(int examTime) {
		this.examTime = examTime;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getQuesnaireUid() {
		return quesnaireUid;
	}

	public void setQuesnaireUid(String quesnaireUid) {
		this.quesnaireUid = quesnaireUid;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getTotalPageNum() {
		return totalPageNum;
	}

	public void setTotalPageNum(String totalPageNum) {
		this.totalPageNum = totalPageNum;
	}
	
	/**
	 * Leaves every String null and every int zero; callers fill the record through the setters.
	 */
	public ExamAndQuestionnaire() {
	}

	public String getExamUid() {
		return examUid;
	}

	public void setExamUid(String examUid) {
		this.examUid = examUid;
	}

	public String getExamName() {
		return examName;
	}

	public void setExamName(String examName) {
		this.examName = examName;
	}

	public String getPaperUid() {
		return paperUid;
	}

	public void setPaperUid(String paperUid) {
		this.paperUid = paperUid;
	}

	public String getIsopenBook() {
		return isopenBook;
	}

	public void setIsopenBook(String isopenBook) {
		this.isopenBook = isopenBook;
	}

	public int getMaxexamNum() {
		return maxexamNum;
	}

	public void setMaxexamNum(int maxexamNum) {
		this.maxexamNum = maxexamNum;
	}

	public String getExamarrangeUid() {
		return examarrangeUid;
	}

	public void setExamarrangeUid(String examarrangeUid) {
		this.examarrangeUid = examarrangeUid;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getAttendTimes() {
		return attendTimes;
	}

	public void setAttendTimes(int attendTimes) {
		this.attendTimes = attendTimes;
	}

	public String getPapertypeCode() {
		return papertypeCode;
	}

	public void setPapertypeCode(String papertypeCode) {
		this.papertypeCode = papertypeCode;
	}

	/**
	 * Static, so it reads only the class constant and no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getIsAllowSeePaper() {
		return isAllowSeePaper;
	}

	public void setIsAllowSeePaper(String isAllowSeePaper) {
		this.isAllowSeePaper = isAllowSeePaper;
	}
	
	/**
	 * Zero tells Android the parcel holds no special objects such as file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The flags argument is not consulted; the write sequence here defines the parcel layout that
	 * the private constructor must read back.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The reading constructor wraps its Parcel in a ParcelCompat the same way, so both sides
		// go through matching wrapper calls.
		ParcelCompat pc = new ParcelCompat(dest);
		pc.writeString(this.examUid);
		pc.writeString(this.examName);
		pc.writeString(this.paperUid);
		// The ints sit at the fourth, sixth and eleventth slots; reading a string where an int was
		// written, or the reverse, shifts every later value.
		pc.writeInt(this.examTime);
		pc.writeString(this.isopenBook);
		pc.writeInt(this.maxexamNum);
		pc.writeString(this.examarrangeUid);
		pc.writeString(this.beginTime);
		pc.writeString(this.endTime);
		pc.writeString(this.attendTime);
		pc.writeInt(this.attendTimes);
		// From here the order differs from the declaration order (error before papertypeCode and
		// quesnaireUid), and the constructor follows this write order, not the field order.
		pc.writeString(this.error);
		pc.writeString(this.papertypeCode);
		pc.writeString(this.quesnaireUid);
		pc.writeString(this.score);
		pc.writeString(this.total_score);
		pc.writeString(this.examClass_code);
		pc.writeString(this.last_update_time);
		pc.writeString(this.is_allow_view_paperAnswer);
		pc.writeString(this.isAllowSeePaper);
	}
	
	/**
	 * Android finds this public static field by the name CREATOR when unparceling, so it must keep
	 * that name and stay static.
	 */
	public static final Parcelable.Creator<ExamAndQuestionnaire> CREATOR = new Parcelable.Creator<ExamAndQuestionnaire>() {

		@Override
		public ExamAndQuestionnaire createFromParcel(Parcel source) {
			return new ExamAndQuestionnaire(source);
		}

		@Override
		public ExamAndQuestionnaire[] newArray(int size) {
			// Returns an array of nulls of the requested length, which the platform fills when
			// reading a parcelled array.
			return new ExamAndQuestionnaire[size];
		}

	};

	/**
	 * Reachable only through CREATOR; every read below mirrors the same position in writeToParcel,
	 * with readInt where writeInt was used.
	 */
	private ExamAndQuestionnaire(Parcel in) {
		ParcelCompat pc = new ParcelCompat(in);
		this.examUid = pc.readString();
		this.examName = pc.readString();
		this.paperUid = pc.readString();
		this.examTime = pc.readInt();
		this.isopenBook = pc.readString();
		this.maxexamNum = pc.readInt();
		this.examarrangeUid = pc.readString();
		this.beginTime = pc.readString();
		this.endTime = pc.readString();
		this.attendTime = pc.readString();
		this.attendTimes = pc.readInt();
		this.error = pc.readString();
		this.papertypeCode = pc.readString();
		this.quesnaireUid = pc.readString();
		this.score = pc.readString();
		this.total_score = pc.readString();
		this.examClass_code = pc.readString();
		this.last_update_time = pc.readString();
		this.is_allow_view_paperAnswer = pc.readString();
		this.isAllowSeePaper = pc.readString();
	}
}
