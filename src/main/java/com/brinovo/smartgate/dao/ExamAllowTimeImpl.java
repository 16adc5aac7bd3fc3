/*
 * Stores one remaining-time record per user and exam pair through DaoSupport. Each of the three
 * methods builds the same user_uid and exam_uid selection.
 */
package com.brinovo.smartgate.dao;

import android.content.ContentValues;
import android.content.Context;

import com.brinovo.smartgate.entity.ExamRemainingTimeBean;

import java.util.List;

public class ExamAllowTimeImpl extends DaoSupport<ExamRemainingTimeBean> {

    public ExamAllowTimeImpl(Context context) {
        super(context);
    }

    public void insertOrUpdate(ExamRemainingTimeBean bean){
        // A null bean is ignored silently.
        if (bean != null){
            ContentValues values = new ContentValues();
            // Column values come from the bean through the base class mapping, and the base
            // insertOrUpdate gets the selection that identifies the pair.
            super.fillContentValues(bean, values);
            super.insertOrUpdate(
                    DBHelper.USER_UID + " = ? AND " + DBHelper.EXAM_UID + " = ? ",
                    new String[]{bean.getUserId(), bean.getExamId()},
                    values);
        }
    }

    public List<ExamRemainingTimeBean> findRecord(String userId, String examUid){
        return super.findByCondition(null,
                DBHelper.USER_UID + " = ? AND " + DBHelper.EXAM_UID + " = ? ",
                new String[]{userId, examUid});
    }

    /**
     * The count returned by the base delete is discarded.
     */
    public void deleteRecord(String userId, String examUid){
         super.deleteByCondition(DBHelper.USER_UID + " = ? AND " + DBHelper.EXAM_UID + " = ? ",
                new String[]{userId, examUid});
    }
}
