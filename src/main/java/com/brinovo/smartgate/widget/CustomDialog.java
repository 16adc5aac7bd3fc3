/*
 * Shows a themed dialog with a title, a message and up to three buttons, all from the dialog_view
 * layout. onCreate finds the views and hides every button; each of setDialogPositive,
 * setDialogNeutral and setDialogNegative then reveals its own button with a label and a click
 * listener. The view fields are only assigned in onCreate, which Dialog runs on first show, so the
 * setters must be called after show().
 */
package com.brinovo.smartgate.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brinovo.smartgate.R;

public class CustomDialog extends Dialog {

	private TextView tv_title;
	private TextView tv_message;

	private Button btn_negative;
	private Button btn_neutral;
	private Button btn_positive;

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_view);
		
		tv_title = (TextView) findViewById(R.id.title);
		tv_message = (TextView) findViewById(R.id.message);
		btn_negative = (Button) findViewById(R.id.negative);
		btn_neutral = (Button) findViewById(R.id.neutral);
		btn_positive = (Button) findViewById(R.id.positive);
		
		// All three buttons start hidden, so a dialog that configures only one or two shows no
		// blank extra buttons.
		btn_negative.setVisibility(View.GONE);
		btn_neutral.setVisibility(View.GONE);
		btn_positive.setVisibility(View.GONE);
	}

	/**
	 * 设置dialog确定按钮动作
	 */
	public void setDialogPositive(CharSequence text, View.OnClickListener listener) {
		// This is what undoes the GONE set in onCreate; a second call replaces the label and the
		// listener.
		btn_positive.setVisibility(View.VISIBLE);
		btn_positive.setText(text);
		btn_positive.setOnClickListener(listener);
	}

	/**
	 * 设置dialog中立按钮动作
	 */
	public void setDialogNeutral(CharSequence text, View.OnClickListener listener) {
		btn_neutral.setVisibility(View.VISIBLE);
		btn_neutral.setText(text);
		btn_neutral.setOnClickListener(listener);
	}

	/**
	 * 设置dialog取消按钮动作
	 */
	public void setDialogNegative(CharSequence text, View.OnClickListener listener) {
		btn_negative.setVisibility(View.VISIBLE);
		btn_negative.setText(text);
		btn_negative.setOnClickListener(listener);
	}

	/**
	 * 设置标题
	 * @param title
	 */
	public void setDialogTitle(CharSequence title){		
		tv_title.setText(title);
	}
	
	/**
	 * 设置消息
	 */
	public void setDialogMessage(CharSequence msg){
		tv_message.setText(msg);
	}

}
