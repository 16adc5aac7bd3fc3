/*
 * Lets the user set a new password. The two inputs are checked locally, and an accepted value is
 * encoded with STextUtils.AirEncode and stored in a field before a background message sends it.
 * The worker first posts START_MODIFY so the UI thread shows a progress dialog, then makes the
 * request and posts success or failure with a text to show. On success the activity returns
 * RESULT_OK and finishes; on failure it stays open so the user can try again.
 */
package com.brinovo.smartgate.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.framework.common.base.BaseWorkerFragmentActivity;
import com.brinovo.smartgate.network.httptask.ModyfiPassWordHttpTask;
import com.brinovo.smartgate.utils.STextUtils;
import com.brinovo.smartgate.utils.VCache;
import com.brinovo.smartgate.widget.CustomProgressDialog;
import com.brinovo.smartgate.widget.SToast;

/**
 * 修改密码
 */
@SuppressLint("NewApi")
public class ModifyPassWordActivity extends BaseWorkerFragmentActivity implements
		OnClickListener {

	private EditText et_new_password;
	private EditText et_confirm_password;
	private Button btn_modify_submit;
	private ImageView iv_commontitle_back;
	private ImageView iv_commontitle_left;
	private TextView tv_commontitle_title;
	private CustomProgressDialog progressDialog;
	/**
	 * The user the change is made for: taken from the "MODIFY_PASSWARD" extra when present,
	 * otherwise the cached user.
	 */
	private VUser user;
	/**
	 * Encoded new password. It is written on the UI thread just before the background message is
	 * sent and read by the worker's request.
	 */
	private String password;
	/**
	 * UI message codes only; the background message uses the submit button's view id instead of a
	 * constant.
	 */
	private static final int MODIFY_SUCCESS = 0;
	private static final int MODIFY_FAIL = 1;
	private static final int START_MODIFY = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		user = getIntent().getParcelableExtra("MODIFY_PASSWARD");
		if (user == null) {
			user = VCache.getCacheUser(this);
		}
		initActionbarView();
		et_new_password = (EditText) findViewById(R.id.et_new_password);
		et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);
		btn_modify_submit = (Button) findViewById(R.id.btn_modify_submit);
		btn_modify_submit.setOnClickListener(this);
	}

	private void initActionbarView() {
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		ViewGroup view = (ViewGroup) LayoutInflater.from(this).inflate(
				R.layout.common_title_bar, null);
		iv_commontitle_left = (ImageView) view
				.findViewById(R.id.iv_commontitle_left);
		iv_commontitle_left.setVisibility(View.GONE);
		tv_commontitle_title = (TextView) view
				.findViewById(R.id.tv_commontitle_center_title);
		tv_commontitle_title.setTextSize(20);
		tv_commontitle_title.setText("修改密码");
		tv_commontitle_title.setVisibility(View.VISIBLE);
		iv_commontitle_back = (ImageView) view
				.findViewById(R.id.iv_commontitle_back);
		iv_commontitle_back.setVisibility(View.VISIBLE);
		iv_commontitle_back.setOnClickListener(this);
		getActionBar().setCustomView(view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_commontitle_back:
			onBackPressed();
			break;
		case R.id.btn_modify_submit:
			// Both inputs are trimmed, so leading or trailing spaces never become part of the
			// password, and a field holding only spaces counts as empty.
			String newPwd = et_new_password.getText().toString().trim();
			String confirmPwd = et_confirm_password.getText().toString().trim();
			// The checks run in order and stop at the first failure: empty new password, then
			// empty confirmation, then mismatch. A request is sent only when all three pass.
			if (TextUtils.isEmpty(newPwd)) {
				SToast.makeText(this, R.string.input_password,
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(confirmPwd)) {
				SToast.makeText(this, R.string.reinput_password,
						Toast.LENGTH_SHORT).show();
			} else if (!newPwd.equals(confirmPwd)) {
				SToast.makeText(this, R.string.second_password,
						Toast.LENGTH_SHORT).show();
			} else {
				password = STextUtils.AirEncode(newPwd);
				hideSoftInput(this);
				// The view id doubles as the background message code and is matched by the
				// R.id.btn_modify_submit case in handleBackgroundMessage.
				sendEmptyBackgroundMessage(v.getId());
			}
			break;
		}
	}

	@Override
	protected void handleBackgroundMessage(Message msg) {
		switch (msg.what) {
		case R.id.btn_modify_submit:
			// The progress dialog is requested before the blocking request, so it shows while the
			// call runs.
			sendEmptyUiMessage(START_MODIFY);
			ModyfiPassWordHttpTask task = new ModyfiPassWordHttpTask();
			ModyfiPassWordHttpTask.ModyfiPassWordHttpResponse response = task
					.request(password, user);
			Message message = Message.obtain();
			if (response != null && response.isOk()) {
				message.what = MODIFY_SUCCESS;
				// Both branches show the response's getUser() text as the message. Fixed fallbacks
				// are used when that text is empty or the response is null.
				message.obj = TextUtils.isEmpty(response.getUser()) ? "修改成功"
						: response.getUser();
			} else {
				message.what = MODIFY_FAIL;
				message.obj = (response == null || TextUtils.isEmpty(response
						.getUser())) ? "修改失败" : response.getUser();
			}
			sendUiMessage(message);
			break;
		}
	}

	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
		case START_MODIFY:
			progressDialog = new CustomProgressDialog(this, "提交中...", false);
			progressDialog.show();
			break;
		case MODIFY_SUCCESS:
			// Dismiss is skipped when the dialog was never created or the activity is already
			// finishing.
			if (progressDialog != null && !isFinishing()) {
				progressDialog.dismiss();
			}
			// The toast uses the application context, which outlives this activity as it finishes
			// just below.
			SToast.makeText(getApplicationContext(), (String) msg.obj,
					Toast.LENGTH_SHORT).show();
			// RESULT_OK tells the calling screen that the change went through.
			setResult(RESULT_OK);
			finish();
			break;
		case MODIFY_FAIL:
			if (progressDialog != null && !isFinishing()) {
				progressDialog.dismiss();
			}
			SToast.makeText(getApplicationContext(), (String) msg.obj,
					Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
