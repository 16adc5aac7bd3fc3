/*
 * Binds the generic DaoSupport operations to ChatMsgBean and adds nothing beyond the constructor.
 */
package com.brinovo.smartgate.dao;

import android.content.Context;

import com.brinovo.smartgate.entity.ChatMsgBean;

public class ChatMsgBeanDaoImpl extends DaoSupport<ChatMsgBean> {

	public ChatMsgBeanDaoImpl(Context context) {
		super(context);
	}

}
