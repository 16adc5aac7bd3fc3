/*
 * Keeps the application context, set through init, in a static field; the private constructor
 * stops the class from being instantiated.
 */
package com.brinovo.smartgate.network;

import android.content.Context;

public class RequestManager {

	private static Context mContext;

	private RequestManager() {
	}

	public static void init(Context context) {
		mContext = context.getApplicationContext();
	}
}
