/*
 * Replaces the action bar's built-in title with the centred title_layout view and sets the top_bg
 * background. The context is used both to inflate the view and to look up the drawable.
 */
package com.brinovo.smartgate.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.brinovo.smartgate.R;

public class ActionBarUtil {
	
	/**
	 * 自定义actionbar 标题时使用
	 * @param mActionBar
	 */
	public static void actionBarTyle(ActionBar mActionBar,Context context){
		
			View messageOptionView=View.inflate(context, R.layout.title_layout, null);
			ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT,Gravity.CENTER);
			mActionBar.setCustomView(messageOptionView,params);
			mActionBar.setDisplayShowCustomEnabled(true);
		// Hiding the stock title keeps it from showing next to the custom view.
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.top_bg));
	}
}
