/*
 * Runs a registration screen: the nickname, account and two password fields are checked on tap,
 * then the account is registered and the user is logged in. onClick validates and hands the
 * confirm id to handleBackgroundMessage, which sends the HTTP request and posts a result message
 * to handleUiMessage. The fields service, num and passWord carry state between these steps.
 * passWord is set during the request step and read again when a success message is handled.
 */
package com.brinovo.smartgate.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.framework.common.base.BaseWorkerFragmentActivity;
import com.brinovo.smartgate.network.httptask.UserRegisterHttpTask;
import com.brinovo.smartgate.utils.STextUtils;
import com.brinovo.smartgate.utils.VCache;
import com.brinovo.smartgate.widget.CustomProgressDialog;
import com.brinovo.smartgate.widget.SToast;

/**
 * Custom action-bar calls go through getActionBar(); this annotation silences the lint check for
 * API level on those calls.
 */
@SuppressLint("NewApi")
public class UserResgisterActivity extends BaseWorkerFragmentActivity implements
		OnClickListener {

	private Button btn_confirm;
	private EditText editText_account;
	private EditText editText_nickName;
	private EditText editText_pwd;
	private EditText editText_re_pwd;
	private CustomProgressDialog progressDialog;
	private ImageView iv_commontitle_back;
	private ImageView iv_commontitle_left;
	private TextView tv_commontitle_title;
	private ImageButton nickName_delete;
	private ImageButton signup_delete;
	/**
	 * Server address from the "serviceurl" extra; it is passed to the request and stored on the
	 * cached user.
	 */
	private String service;
	private String pwd;
	/**
	 * The encoded form of the password. It is written before the result message is sent, so
	 * handleUiMessage sees the same value that went to the server.
	 */
	private String passWord;
	/**
	 * These codes share the what field with view ids sent to the background side; only the UI
	 * handler switches on them.
	 */
	private static final int REGISTER_SUCCESS = 0;
	private static final int REGISTER_FAIL = 1;
	private static final int START_LOGINING = 2;
	/**
	 * getStringExtra returns null when the extra is absent, so the value assigned in onCreate can
	 * replace this "" with null.
	 */
	private String num = "";

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.register_xinwei);
		service = getIntent().getStringExtra("serviceurl");
		num = getIntent().getStringExtra("num");
		intActionbarView();
		initView();
	}

	private void initView() {
		editText_account = (EditText) findViewById(R.id.account);
		editText_nickName = (EditText) findViewById(R.id.nickName);
		nickName_delete = (ImageButton) findViewById(R.id.nickName_delete);
		signup_delete = (ImageButton) findViewById(R.id.signup_delete);
		// Both fields start empty, so their clear buttons start hidden; the watchers below show
		// them once text appears.
		signup_delete.setVisibility(View.GONE);
		nickName_delete.setVisibility(View.GONE);
		editText_pwd = (EditText) findViewById(R.id.pwd);
		editText_re_pwd = (EditText) findViewById(R.id.re_pwd);
		btn_confirm = (Button) findViewById(R.id.confirm);
		btn_confirm.setOnClickListener(this);
		nickName_delete.setOnClickListener(this);
		signup_delete.setOnClickListener(this);
		editText_nickName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear button is shown only while the nickname is non-empty, and is hidden
				// again when it is cleared, including by the clear button itself.
				if (s.length() > 0) {
					nickName_delete.setVisibility(View.VISIBLE);
				} else {
					nickName_delete.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		editText_account.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					signup_delete.setVisibility(View.VISIBLE);
				} else {
					signup_delete.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

	}

	/**
	 * Hides the default title and home views and swaps in the shared title bar layout. Its back
	 * icon uses this activity as the click listener, so onClick handles it.
	 */
	private void intActionbarView() {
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
		tv_commontitle_title.setText("学员注册");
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
		case R.id.nickName_delete:
			editText_nickName.setText("");
			break;
		case R.id.signup_delete:
			editText_account.setText("");
			break;
		case R.id.confirm:
			// Checks run in a fixed order and stop at the first failure with one toast. The
			// emptiness tests use untrimmed text, but the match test trims both passwords: "abc "
			// and "abc" count as equal.
			if (TextUtils.isEmpty(editText_nickName.getText().toString()))
				SToast.makeText(UserResgisterActivity.this,
						R.string.input_nickName, Toast.LENGTH_SHORT).show();
			else if (TextUtils.isEmpty(editText_account.getText().toString()))
				SToast.makeText(UserResgisterActivity.this,
						R.string.input_account, Toast.LENGTH_SHORT).show();
			else if (TextUtils.isEmpty(editText_pwd.getText().toString()))
				SToast.makeText(UserResgisterActivity.this,
						R.string.input_password, Toast.LENGTH_SHORT).show();
			else if (TextUtils.isEmpty(editText_re_pwd.getText().toString()))
				SToast.makeText(UserResgisterActivity.this,
						R.string.reinput_password, Toast.LENGTH_SHORT).show();
			else if (!editText_pwd
					.getText()
					.toString()
					.trim()
					.equals(
							editText_re_pwd.getText().toString().trim()))
				SToast.makeText(UserResgisterActivity.this,
						R.string.second_password, Toast.LENGTH_SHORT).show();
			else {
				// The confirm id becomes the message's what; handleBackgroundMessage only acts on
				// R.id.confirm.
				sendEmptyBackgroundMessage(v.getId());
			}
			break;
		}
	}

	@Override
	protected void handleBackgroundMessage(Message msg) {
		// Posted before the request starts, so the progress dialog can appear while the request is
		// in progress.
		sendEmptyUiMessage(START_LOGINING);
		Message message = Message.obtain();
		switch (msg.what) {
		case R.id.confirm:
			// Only the password is encoded. The account is trimmed, but the nickname is sent
			// exactly as typed.
			passWord = STextUtils.AirEncode(editText_pwd.getText().toString().trim());
			String count = editText_account.getText().toString().trim();
			String nickName = editText_nickName.getText().toString();
			UserRegisterHttpTask userResgisterTask = new UserRegisterHttpTask();
			UserRegisterHttpTask.UserRegisterHttpResponse userResgisterResponse = userResgisterTask
					.request(this, count, nickName, passWord, service);
			// Success needs a response that is non-null, reports ok, and carries a user. Any other
			// outcome becomes REGISTER_FAIL.
			if (userResgisterResponse != null && userResgisterResponse.isOk()
					&& userResgisterResponse.getUser() != null) {
				message.what = REGISTER_SUCCESS;
				message.obj = userResgisterResponse.getUser();
			} else {
				// Falls back to the default text when there is no response or the response has no
				// error message. Otherwise the server's message is shown.
				String errorMsg = "注册失败";
				if (userResgisterResponse != null) {
					if (userResgisterResponse.getErrorMsg() == null) {
						errorMsg = "注册失败";
					} else {
						errorMsg = userResgisterResponse.getErrorMsg();
					}
				}
				message.what = REGISTER_FAIL;
				message.obj = errorMsg;
			}
			sendUiMessage(message);
			break;
		}

	}

	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
		case REGISTER_SUCCESS:
			// Skips the dismiss when the activity is finishing or no dialog has been created.
			if (progressDialog != null && !isFinishing()) {
				progressDialog.dismiss();
			}
			VUser user = (VUser) msg.obj;
			// Fills in the fields the client knows itself (encoded password, server address,
			// number) before the user is cached.
			user.setLogin_password(passWord);
			user.setServiceUrl(service);
			user.setNumber(num);
			VCache.setCacheUser(UserResgisterActivity.this, user);
			VCache.cacheUserInfo(UserResgisterActivity.this, user, service, num,passWord);
			SToast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_SHORT)
					.show();
			// 通知注册页面结束
			Intent intentsend = new Intent();
			// Any receiver registered for this action is told that registration is done.
			intentsend.setAction("com.smargate.Receiver.finsh");
			sendBroadcast(intentsend);
			Intent intent1 = new Intent(UserResgisterActivity.this,
					NavigationDrawerActivity.class);
			// The new screen receives the position type of the registered user. onBackPressed then
			// closes this screen.
			intent1.putExtra("positionType", user.getPositionType());
			startActivity(intent1);
			onBackPressed();
			break;
		case REGISTER_FAIL:
			if (progressDialog != null && !isFinishing()) {
				progressDialog.dismiss();
			}
			String errorMsg = (String) msg.obj;
			SToast.makeText(getApplicationContext(), errorMsg,Toast.LENGTH_SHORT).show();
			break;
		case START_LOGINING:
			// A new dialog is created for each attempt; the result handlers dismiss it.
			progressDialog = new CustomProgressDialog(this, "注册中...", true);
			progressDialog.show();
			break;
		}

	}

}
