/*
 * Builds ordinary toasts centred on the screen and keeps the most recent one in a static field.
 * The instance show() displays that last toast, whichever instance calls it.
 */
package com.brinovo.smartgate.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class SToast {
    private static Toast mToast;

	/**
	 * These equal Toast.LENGTH_SHORT and LENGTH_LONG and are passed straight to Toast.makeText.
	 */
	public final static int LENGTH_SHORT = 0;

	public final static int LENGTH_LONG = 1;

	@SuppressLint("ShowToast")
    public static Toast makeText(Context context, CharSequence text, int duration) {
		mToast = Toast.makeText(context, text, duration);
		mToast.setGravity(Gravity.CENTER, 0, 0);
        return mToast;
    }
	
	@SuppressLint("ShowToast")
    public static Toast makeText(Context context, int resId, int duration) {

		mToast = Toast.makeText(context,resId,duration);
		mToast.setGravity(Gravity.CENTER, 0, 0);
        return mToast;
    }
	
	public void show() {
		mToast.show();
	}

}
