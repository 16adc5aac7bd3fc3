/*
 * Binds the generic DaoSupport operations to ExamUserAnswerBean. Only the constructor is added.
 */
package com.brinovo.smartgate.dao;

import android.content.Context;

import com.brinovo.smartgate.entity.ExamUserAnswerBean;

public class ExamUserAnswerImpl extends DaoSupport<ExamUserAnswerBean> {

	public ExamUserAnswerImpl(Context context) {
		super(context);
	}

}
