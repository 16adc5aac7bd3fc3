/*
 * Serializable sign-in record with a time string and a status, where 1 means signed in and 0
 * signed out; the status can be set but not read here.
 */
package com.brinovo.smartgate.entity;

import java.io.Serializable;

/**
 * 培训课程签到记录
 */
public class SignInRecordBean implements Serializable {

	private static final long serialVersionUID = 2296402600988055306L;

	private String signTime;
	/** 1签到，0签退 */
	private int status;

	public String getSignTime() {
		return signTime;
	}

	public void setSignTime(String signTime) {
		this.signTime = signTime;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
