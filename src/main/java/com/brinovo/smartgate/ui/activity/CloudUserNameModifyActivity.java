/*
 * Screen for changing the cached cloud account's login name and sending the new name to the
 * server. initView loads the cached VUser, fills the name field with its login name and wires the
 * clear icon, save button and text watcher. Save checks the trimmed input and posts
 * UPDATA_USERINFO to handleBackgroundMessage. That method first asks the UI side to show the
 * loading dialog, then runs the HTTP request and turns its result into one of three UI codes.
 * handleUiMessage hides the dialog and shows a toast; on success it also writes the new name into
 * the cache and leaves the screen.
 */
package com.brinovo.smartgate.ui.activity;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.framework.common.base.BaseWorkerFragmentActivity;
import com.brinovo.smartgate.network.httptask.UpdataCloudUserInfoHttpTask;
import com.brinovo.smartgate.network.httptask.UpdataCloudUserInfoHttpTask.UpdataUserHttpResponse;
import com.brinovo.smartgate.utils.VCache;
import com.brinovo.smartgate.widget.LoadingDialog;
import com.brinovo.smartgate.widget.SToast;

@SuppressLint("NewApi")
public class CloudUserNameModifyActivity extends BaseWorkerFragmentActivity
		implements OnClickListener {

	/**
	 * Code for the background handler; only handleBackgroundMessage reads it.
	 */
	private final static int UPDATA_USERINFO = 0;

	/**
	 * Codes read by handleUiMessage; each of the first three hides the loading dialog, and
	 * START_LOGINING shows it.
	 */
	private final static int UPDATAMESSAGE_SUCCESS = 1;
	private final static int UPDATAMESSAGE_FAILE = 2;
	private final static int UPDATAMESSAGE_NORESPONSE = 3;
	private final static int START_LOGINING = 4;

	private ImageView iv_commontitle_left;
	private TextView tv_commontitle_title;
	private ImageView iv_commontitle_back;
	private EditText nickName;
	private ImageView iv_ic_clear;
	private Button btn_confirm;
	/**
	 * Cached user read once in initView and sent with the update request; the success path
	 * re-reads the cache instead of using this field.
	 */
	private VUser user;
	private TextView tv_first_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_username_activity);
		intActionbarView();

		initView();
	}

	private void initView() {

		// The returned user is dereferenced below without a null check, so the cache must already
		// hold a cloud user.
		user = VCache.getYunCacheUser(this);

		tv_first_name = (TextView) findViewById(R.id.tv_first_name);
		iv_ic_clear = (ImageView) findViewById(R.id.ic_clear);
		nickName = (EditText) findViewById(R.id.nickName);
		if (!TextUtils.isEmpty(user.getLoginName())) {
			nickName.setText(user.getLoginName());
		}

		btn_confirm = (Button) findViewById(R.id.btn_save);
		btn_confirm.setOnClickListener(this);

		iv_ic_clear.setOnClickListener(this);
		// The name is filled in before the watcher is attached, so a pre-filled field keeps the
		// clear icon hidden until its text changes.
		iv_ic_clear.setVisibility(View.GONE);
		setImageView(user);

		addTextChangedListen();

	}

	private void setImageView(VUser user) {
		if (!TextUtils.isEmpty(user.getLoginName())) {
			// Shows the first character of the trimmed name, e.g. " Alice" gives "A".
			tv_first_name.setText(user.getLoginName().trim().substring(0, 1));
		}
	}

	/**
	 * 初始化ActionBar
	 */
	private void intActionbarView() {
		// Turns off the default home, title and icon so only the custom title bar below is shown.
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);

		ViewGroup v = (ViewGroup) LayoutInflater.from(this).inflate(
				R.layout.common_title_bar, null);

		iv_commontitle_left = (ImageView) v
				.findViewById(R.id.iv_commontitle_left);
		iv_commontitle_left.setVisibility(android.view.View.GONE);
		tv_commontitle_title = (TextView) v
				.findViewById(R.id.tv_commontitle_leftbacktitle);
		tv_commontitle_title.setTextSize(20);
		tv_commontitle_title.setText("修改个人资料");
		tv_commontitle_title.setVisibility(android.view.View.VISIBLE);
		iv_commontitle_back = (ImageView) v
				.findViewById(R.id.iv_commontitle_back);
		iv_commontitle_back.setVisibility(android.view.View.VISIBLE);
		iv_commontitle_back.setOnClickListener(this);

		getActionBar().setCustomView(v);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ic_clear:
			nickName.setText("");
			break;
		case R.id.iv_commontitle_back:
			onBackPressed();
			break;
		case R.id.btn_save:
			// A name of only spaces trims to empty and gets the prompt toast instead of a request.
			if (TextUtils.isEmpty(nickName.getText().toString().trim())) {
				SToast.makeText(this, R.string.input_nickName,
						Toast.LENGTH_SHORT).show();
			} else {
				// The initial is updated at once, before the server answers, and stays even if the
				// update later fails.
				tv_first_name.setText(nickName.getText().toString().trim().substring(0,
						1));
				sendEmptyBackgroundMessage(UPDATA_USERINFO);
			}
			break;
		}
	}

	private void addTextChangedListen() {
		nickName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear icon is shown only while the field holds text.
				if (s.length() > 0) {
					iv_ic_clear.setVisibility(View.VISIBLE);
				} else {
					iv_ic_clear.setVisibility(View.GONE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	protected void handleBackgroundMessage(Message msg) {
		// Sent before the switch, so the dialog is requested for every background message,
		// whatever its code.
		sendEmptyUiMessage(START_LOGINING);
		switch (msg.what) {
		case UPDATA_USERINFO:
			UpdataCloudUserInfoHttpTask updataTask = new UpdataCloudUserInfoHttpTask();
			// The request runs inside this handler and returns only once it finishes; it gets the
			// cached user and the trimmed new name.
			UpdataUserHttpResponse updataResponse = updataTask.request(this,
					user, nickName.getText().toString().trim());
			// A null response maps to UPDATAMESSAGE_NORESPONSE; otherwise isOk picks success or
			// failure, and getUser() travels as msg.obj.
			if (updataResponse != null) {
				if (updataResponse.isOk()) {
					Message updataMessage = Message.obtain();
					updataMessage.obj = updataResponse.getUser();
					updataMessage.what = UPDATAMESSAGE_SUCCESS;
					sendUiMessage(updataMessage);
				} else {
					Message updataMessage = Message.obtain();
					updataMessage.obj = updataResponse.getUser();
					updataMessage.what = UPDATAMESSAGE_FAILE;
					sendUiMessage(updataMessage);
				}
			} else {
				Message updataMessage = Message.obtain();
				updataMessage.what = UPDATAMESSAGE_NORESPONSE;
				sendUiMessage(updataMessage);
			}
			break;
		}
	}

	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
		case UPDATAMESSAGE_SUCCESS:
			LoadingDialog.hide(getSupportFragmentManager());
			// msg.obj is read as a String; if it is null or empty the default success text is
			// shown.
			String respone = (String) msg.obj;
			if (!TextUtils.isEmpty(respone)) {
				SToast.makeText(getApplicationContext(), respone,
						Toast.LENGTH_SHORT).show();
			} else {
				SToast.makeText(getApplicationContext(), "更新用户信息成功",
						Toast.LENGTH_SHORT).show();
			}
			// The cache is re-read, given the new trimmed name and saved back before the screen
			// closes; this local variable hides the field.
			VUser user=VCache.getYunCacheUser(this);
			user.setLoginName(nickName.getText().toString().trim());
			VCache.setCacheYunUser(this, user);
			onBackPressed();
			
			break;
		// The screen stays open after a failure, so the user can edit the name and save again.
		case UPDATAMESSAGE_FAILE:
			LoadingDialog.hide(getSupportFragmentManager());
			String publicKeyRespone = (String) msg.obj;
			if (!TextUtils.isEmpty(publicKeyRespone)) {
				SToast.makeText(getApplicationContext(), publicKeyRespone,
						Toast.LENGTH_SHORT).show();
			} else {
				SToast.makeText(getApplicationContext(), "更新用户信息失败",
						Toast.LENGTH_SHORT).show();
			}
			break;

		case UPDATAMESSAGE_NORESPONSE:
			LoadingDialog.hide(getSupportFragmentManager());
			SToast.makeText(getApplicationContext(), "网络没响应",
					Toast.LENGTH_SHORT).show();
			break;

		case START_LOGINING:
			LoadingDialog.show("正在修改用户信息...", getSupportFragmentManager());
			break;
		}
	}

}
