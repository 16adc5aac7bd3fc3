/*
 * Carries one questionnaire record as 26 string fields, with plain get/set pairs and two ways to
 * move it: Java serialization and Android Parcel. writeToParcel pushes every field through a
 * ParcelCompat wrapper over the destination parcel. The private Parcel constructor, reached only
 * through CREATOR, reads the fields back through a wrapper over the source in the very same order.
 * That order is the only thing tying the two sides together, because the parcel holds no field
 * names. Callers build instances with the public no-arg constructor and setters; nothing checks or
 * converts values, so any field may stay null.
 */
package com.brinovo.smartgate.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinovo.smartgate.ParcelCompat;

import java.io.Serializable;

public class QuestionnaireInfo implements Serializable, Parcelable {

    /**
     * Java serialization compares this value when reading a stored or streamed object back, and
     * changing it makes earlier serialized forms fail to load with InvalidClassException.
     * Parceling does not use it.
     */
    private static final long serialVersionUID = 2296402644988055224L;

    /**
     * Every field, including scores, dates, percentages and flags, is held as text. No getter or
     * setter parses or validates it, so a malformed or null value passes through unchanged.
     */
    private String quesnaireUid;

    private String title;

    private String paper_uid;

    private String quesnaire_score;

    private String folder_uid;

    private String create_time;

    private String end_date;

    private String create_user_uid;

    private String create_user_name;

    private String quesnaire_status_code;
    
    /**
     * The fields from here down have no blank lines between them but are handled the same way as
     * those above. Each is also written in writeToParcel and read in the Parcel constructor.
     */
    private String qn_percent;
    private String publish_date;
    private String quesnaire_type_code;
    private String is_view_result;
    private String quesnaire_class_code;
    private String is_fill_in_user_info;
    /**
     * The five extend fields are opaque strings with no meaning assigned in this class. They are
     * parceled in sequence between is_fill_in_user_info and qnsTypeCode.
     */
    private String qns_quesnaire_extend01;
    private String qns_quesnaire_extend02;
    private String qns_quesnaire_extend03;
    private String qns_quesnaire_extend04;
    private String qns_quesnaire_extend05;
    private String qnsTypeCode;
    private String trainUid;
    private String lessonUid;
    private String hasAttended;
    private String paperDesc;

    public String getQuesnaireUid() {
        return quesnaireUid;
    }

    public void setQuesnaireUid(String quesnaireUid) {
        this.quesnaireUid = quesnaireUid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPaper_uid() {
        return paper_uid;
    }

    public void setPaper_uid(String paper_uid) {
        this.paper_uid = paper_uid;
    }

    public String getQuesnaire_score() {
        return quesnaire_score;
    }

    public void setQuesnaire_score(String quesnaire_score) {
        this.quesnaire_score = quesnaire_score;
    }

    public String getFolder_uid() {
        return folder_uid;
    }

    public void setFolder_uid(String folder_uid) {
        this.folder_uid = folder_uid;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getCreate_user_uid() {
        return create_user_uid;
    }

    public void setCreate_user_uid(String create_user_uid) {
        this.create_user_uid = create_user_uid;
    }

    public String getCreate_user_name() {
        return create_user_name;
    }

    public void setCreate_user_name(String create_user_name) {
        this.create_user_name = create_user_name;
    }

    public String getQuesnaire_status_code() {
        return quesnaire_status_code;
    }

    public void setQuesnaire_status_code(String quesnaire_status_code) {
        this.quesnaire_status_code = quesnaire_status_code;
    }

    public String getQn_percent() {
		return qn_percent;
	}

	public void setQn_percent(String qn_percent) {
		this.qn_percent = qn_percent;
	}

	public String getPublish_date() {
		return publish_date;
	}

	public void setPublish_date(String publish_date) {
		this.publish_date = publish_date;
	}

	public String getQuesnaire_type_code() {
		return quesnaire_type_code;
	}

	public void setQuesnaire_type_code(String quesnaire_type_code) {
		this.quesnaire_type_code = quesnaire_type_code;
	}

	public String getIs_view_result() {
		return is_view_result;
	}

	public void setIs_view_result(String is_view_result) {
		this.is_view_result = is_view_result;
	}

	public String getQuesnaire_class_code() {
		return quesnaire_class_code;
	}

	public void setQuesnaire_class_code(String quesnaire_class_code) {
		this.quesnaire_class_code = quesnaire_class_code;
	}

	public String getIs_fill_in_user_info() {
		return is_fill_in_user_info;
	}

	public void setIs_fill_in_user_info(String is_fill_in_user_info) {
		this.is_fill_in_user_info = is_fill_in_user_info;
	}

	public String getQns_quesnaire_extend01() {
		return qns_quesnaire_extend01;
	}

	public void setQns_quesnaire_extend01(String qns_quesnaire_extend01) {
		this.qns_quesnaire_extend01 = qns_quesnaire_extend01;
	}

	public String getQns_quesnaire_extend02() {
		return qns_quesnaire_extend02;
	}

	public void setQns_quesnaire_extend02(String qns_quesnaire_extend02) {
		this.qns_quesnaire_extend02 = qns_quesnaire_extend02;
	}

	public String getQns_quesnaire_extend03() {
		return qns_quesnaire_extend03;
	}

	public void setQns_quesnaire_extend03(String qns_quesnaire_extend03) {
		this.qns_quesnaire_extend03 = qns_quesnaire_extend03;
	}

	public String getQns_quesnaire_extend04() {
		return qns_quesnaire_extend04;
	}

	public void setQns_quesnaire_extend04(String qns_quesnaire_extend04) {
		this.qns_quesnaire_extend04 = qns_quesnaire_extend04;
	}

	public String getQns_quesnaire_extend05() {
		return qns_quesnaire_extend05;
	}

	public void setQns_quesnaire_extend05(String qns_quesnaire_extend05) {
		this.qns_quesnaire_extend05 = qns_quesnaire_extend05;
	}

	public String getQnsTypeCode() {
		return qnsTypeCode;
	}

	public void setQnsTypeCode(String qnsTypeCode) {
		this.qnsTypeCode = qnsTypeCode;
	}

	public String getTrainUid() {
		return trainUid;
	}

	public void setTrainUid(String trainUid) {
		this.trainUid = trainUid;
	}

	public String getLessonUid() {
		return lessonUid;
	}

	public void setLessonUid(String lessonUid) {
		this.lessonUid = lessonUid;
	}

	public String getHasAttended() {
		return hasAttended;
	}

	public void setHasAttended(String hasAttended) {
		this.hasAttended = hasAttended;
	}

	public String getPaperDesc() {
		return paperDesc;
	}

	public void setPaperDesc(String paperDesc) {
		this.paperDesc = paperDesc;
	}

	/**
	 * Static accessor for the serialization id; it returns the constant and reads no instance
	 * state.
	 */
	public static long getSerialversionuid() {
        return serialVersionUID;
    }
	

    /**
     * Zero tells the Parcelable contract that the contents hold no file descriptors or other
     * special objects needing extra handling.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the 26 fields as strings in declaration order, and the flags argument is not
     * consulted. Adding or moving a field here needs the same change at the same position in the
     * Parcel constructor. Otherwise every later readString on the receiving side gets its
     * neighbour's value. For example, one extra write after title would make the reader store the
     * new value in paper_uid, the old paper_uid in quesnaire_score, and so on down to paperDesc.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelCompat mParcelCompat = new ParcelCompat(dest);
        mParcelCompat.writeString(quesnaireUid);
        mParcelCompat.writeString(title);
        mParcelCompat.writeString(paper_uid);
        mParcelCompat.writeString(quesnaire_score);
        mParcelCompat.writeString(folder_uid);
        mParcelCompat.writeString(create_time);
        mParcelCompat.writeString(end_date);
        mParcelCompat.writeString(create_user_uid);
        mParcelCompat.writeString(create_user_name);
        mParcelCompat.writeString(quesnaire_status_code);
        mParcelCompat.writeString(qn_percent);
        mParcelCompat.writeString(publish_date);
        mParcelCompat.writeString(quesnaire_type_code);
        mParcelCompat.writeString(is_view_result);
        mParcelCompat.writeString(quesnaire_class_code);
        mParcelCompat.writeString(is_fill_in_user_info);
        mParcelCompat.writeString(qns_quesnaire_extend01);
        mParcelCompat.writeString(qns_quesnaire_extend02);
        mParcelCompat.writeString(qns_quesnaire_extend03);
        mParcelCompat.writeString(qns_quesnaire_extend04);
        mParcelCompat.writeString(qns_quesnaire_extend05);
        mParcelCompat.writeString(qnsTypeCode);
        mParcelCompat.writeString(trainUid);
        mParcelCompat.writeString(lessonUid);
        mParcelCompat.writeString(hasAttended);
        mParcelCompat.writeString(paperDesc);
    }

    /**
     * Android looks up this public static final field by its exact name CREATOR when unparceling.
     * Renaming it or making it non-static stops QuestionnaireInfo from being read back out of a
     * parcel.
     */
    public static final Parcelable.Creator<QuestionnaireInfo> CREATOR = new Creator<QuestionnaireInfo>() {

        // Delegates to the private constructor, which consumes the values in writeToParcel's
        // order.
        @Override
        public QuestionnaireInfo createFromParcel(Parcel source) {
            return new QuestionnaireInfo(source);
        }

        // Returns an array of the requested length with every slot null, as the Creator contract
        // requires for typed arrays.
        @Override
        public QuestionnaireInfo[] newArray(int size) {
            return new QuestionnaireInfo[size];
        }
    };

    /**
     * Needed because declaring the private Parcel constructor stops the compiler from adding a
     * default one. It leaves every field null.
     */
    public QuestionnaireInfo() {
        super();
    }

    /**
     * Reads 26 strings back in exactly the order writeToParcel wrote them, wrapping the source in
     * ParcelCompat just as the writer wrapped the destination. A Parcel is read sequentially, so
     * reading more or fewer values than were written shifts the position for every value after it.
     */
    private QuestionnaireInfo(Parcel in) {
        ParcelCompat mParcelCompat = new ParcelCompat(in);
        quesnaireUid = mParcelCompat.readString();
        title = mParcelCompat.readString();
        paper_uid = mParcelCompat.readString();
        quesnaire_score = mParcelCompat.readString();
        folder_uid = mParcelCompat.readString();
        create_time = mParcelCompat.readString();
        end_date = mParcelCompat.readString();
        create_user_uid = mParcelCompat.readString();
        create_user_name = mParcelCompat.readString();
        quesnaire_status_code = mParcelCompat.readString();
        qn_percent = mParcelCompat.readString();
        publish_date = mParcelCompat.readString();
        quesnaire_type_code = mParcelCompat.readString();
        is_view_result = mParcelCompat.readString();
        quesnaire_class_code = mParcelCompat.readString();
        is_fill_in_user_info = mParcelCompat.readString();
        qns_quesnaire_extend01 = mParcelCompat.readString();
        qns_quesnaire_extend02 = mParcelCompat.readString();
        qns_quesnaire_extend03 = mParcelCompat.readString();
        qns_quesnaire_extend04 = mParcelCompat.readString();
        qns_quesnaire_extend05 = mParcelCompat.readString();
        qnsTypeCode = mParcelCompat.readString();
        trainUid = mParcelCompat.readString();
        lessonUid = mParcelCompat.readString();
        hasAttended = mParcelCompat.readString();
        paperDesc = mParcelCompat.readString();
    }
}
