/*
 * Stand-in for the app's DjVu viewer: no registry serves a DjVu decoder, so this screen only
 * names the file it was given (the fileName extra) and says that it cannot show it.
 */
package com.brinovo.smartgate.pdf.core;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;

public class DjvuViewerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String name = new File(getIntent().getStringExtra("fileName")).getName();
		setTitle(name);
		TextView text = new TextView(this);
		text.setPadding(20, 20, 20, 20);
		text.setText(name + "\n无法显示DjVu文档");
		setContentView(text);
	}
}
