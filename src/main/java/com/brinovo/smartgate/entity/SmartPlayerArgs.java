/*
 * Plain result holder with a success flag, an argument string, a lesson uid and an error message,
 * plus a toString for logging. It is neither Serializable nor Parcelable.
 */
package com.brinovo.smartgate.entity;

public class SmartPlayerArgs {
    /**
     * Stays false until setSuccess(true) is called. The accessors are isSuccess and setSuccess
     * rather than a get prefix.
     */
    private boolean isSuccess;
    private String SMARTARGS;

	private String lessonUid;
    private String errorMsg;
    public boolean isSuccess() {
        return isSuccess;
    }
    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
    public String getSMARTARGS() {
        return SMARTARGS;
    }
    public void setSMARTARGS(String sMARTARGS) {
        SMARTARGS = sMARTARGS;
    }
	public String getLessonUid() {
		return lessonUid;
	}
	public void setLessonUid(String lessonUid) {
		this.lessonUid = lessonUid;
	}
	public String getErrorMsg() {
		return errorMsg;
	}
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
	@Override
	public String toString() {
        return "SmartPlayerArgs [isSuccess=" + isSuccess + ", SMARTARGS=" + SMARTARGS + ", lessonUid=" + lessonUid + ", errorMsg="
                + errorMsg + "]";
    }
}
