/*
 * Shows a version-update prompt in a window sized to 80% of the screen width, filled from a
 * Version object passed in the launching intent. onCreate sizes the window, then finds the views,
 * reads the Version and fills in the text, and finally attaches one shared click listener to both
 * buttons. The order matters: initData writes into views found by initView, and the listener reads
 * the version field set by initData. The back key does nothing, so the prompt closes only through
 * its two buttons.
 */
package com.brinovo.smartgate.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.entity.Version;

public class UpdateVersionDialog extends Activity {
	private Activity mContext;
	private TextView tv_version_code;
	private TextView tv_version_msg;
	private TextView btn_cancel;
	private TextView btn_update;
	private Version version;
	/**
	 * Shared by both buttons; it branches on the clicked view's id and reads the version loaded in
	 * initData.
	 */
	private View.OnClickListener onclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_cancel:
				// When getForceUpdate is "YES", in any letter case, cancelling ends the whole
				// process instead of only closing the prompt.
				if ("YES".equalsIgnoreCase(version.getForceUpdate())) {
					System.exit(0);
				} else {
					finish();
				}
				break;
			case R.id.btn_update:
				// 下载地址为空或不是http/https时直接关闭
				if (TextUtils.isEmpty(version.getApkUrl()) || (!version.getApkUrl().startsWith("http://")  && !version.getApkUrl().startsWith("https://"))) {
					finish();
					break;
				} else {
					Intent intent = new Intent();        
			        intent.setAction("android.intent.action.VIEW");    
			        Uri content_url = Uri.parse(version.getApkUrl());   
			        intent.setData(content_url);  
			        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        mContext.startActivity(intent);
					finish();
				}
				
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_update_version);
				setWindowWidth();
		mContext = this;
		initView();
		initData();
		initEven();

	}

	/**
	 * Overridden without calling super, so the back key cannot dismiss the prompt.
	 */
	@Override
	public void onBackPressed() {

	}

	private void initView() {
		tv_version_code = (TextView) findViewById(R.id.tv_version_code);

		tv_version_msg = (TextView) findViewById(R.id.tv_version_msg);
		btn_cancel = (TextView) findViewById(R.id.btn_cancel);
		btn_update = (TextView) findViewById(R.id.btn_update);
	}

	private void initData() {
		// Expects a Version parcelable under the key "bundle"; if the extra is absent, version is
		// null and the next lines throw.
		version = (Version) getIntent().getParcelableExtra("bundle");

		// The label is the tle_soft_message string followed directly by the version value, with no
		// separator added.
		tv_version_code.setText(new StringBuilder(this
				.getString(R.string.tle_soft_message)).append(
				version.getVersion()).toString());
		tv_version_msg.setText(version.getUpdateInfo());
	}

	private void initEven() {
		btn_cancel.setOnClickListener(onclickListener);
		btn_update.setOnClickListener(onclickListener);
	}
	/**
	 * 对话框宽度设为屏幕宽度的80%
	 */
	private void setWindowWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// Example: a screen 1080 pixels wide gives 1080 × 0.8 = 864 pixels, and the int cast drops
		// any fraction; the height attribute is left as it was.
		p.width = (int) (dm.widthPixels * 0.8);
	
		getWindow().setAttributes(p);
	}

}
