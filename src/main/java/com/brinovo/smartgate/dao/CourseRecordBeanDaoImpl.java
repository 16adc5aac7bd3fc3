/*
 * Binds the generic DaoSupport operations to CourseRecordBean. Only the constructor is added.
 */
package com.brinovo.smartgate.dao;

import android.content.Context;

import com.brinovo.smartgate.entity.CourseRecordBean;

public class CourseRecordBeanDaoImpl extends DaoSupport<CourseRecordBean>{

    public CourseRecordBeanDaoImpl(Context context) {
        super(context);
    }
}
