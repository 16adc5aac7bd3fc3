/*
 * Keeps CourseBean rows per user through DaoSupport, scoping every query and delete by the
 * user_uid column and optionally by lesson_uid. Inserts stamp the user id onto the bean first, so
 * later lookups by that user find it.
 */
package com.brinovo.smartgate.dao;

import android.content.Context;

import com.brinovo.smartgate.entity.CourseBean;

import java.util.List;

/**
 * 课程下载列表
 * 
 * 
 */
public class CourseDownDaoImpl extends DaoSupport<CourseBean> {

    public CourseDownDaoImpl(Context context) {
        super(context);
    }

    /**
     * 插入
     * 
     * @param msg
     * @param uId
     */
    public void inSert(CourseBean msg, String uId) {
        // Writes the id into the caller's bean, so the object passed in carries the new user id
        // after the call.
        msg.setUser_uid(uId);
        super.insert(msg);
    }

    public List<CourseBean> findByCondition(String uId) {
        String selections = DBHelper.SCHOOL_UID + " = ?";
        String[] selectionArgs = { uId };
        return super.findByCondition(null, selections, selectionArgs);
    }

    public List<CourseBean> findByCondition(String uId, String lId) {
        String selections = DBHelper.LESSON_UID + " = ? AND "
                + DBHelper.SCHOOL_UID + " = ?";
        // Arguments follow placeholder order, lesson first and then user. For uId "u1" and lId
        // "l9" the selection binds lesson_uid = l9 and user_uid = u1.
        String[] selectionArgs = { lId, uId };
        return super.findByCondition(null, selections, selectionArgs);
    }

    public int deleteByCondition(String uId, String lId) {
        String selections = DBHelper.LESSON_UID + " = ? AND "
                + DBHelper.SCHOOL_UID + " = ?";
        String[] selectionArgs = { lId, uId };
        return super.deleteByCondition(selections, selectionArgs);
    }

    /**
     * Removes every row for the user, whatever the lesson.
     */
    public int deleteByCondition(String uId) {
        String selections = DBHelper.SCHOOL_UID + " = ?";
        String[] selectionArgs = { uId };
        return super.deleteByCondition(selections, selectionArgs);
    }

}
