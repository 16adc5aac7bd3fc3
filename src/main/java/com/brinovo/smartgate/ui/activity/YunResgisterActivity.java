/*
 * Registers a new cloud account from the account, email, password and repeated-password fields,
 * then links it to a local server account through a chain of background requests. Each
 * SAsyncTask's onPostExecute starts the next step, so the steps run strictly in sequence: cloud
 * register, then cloud login, then either the discovery screen or registration on the server
 * (falling back to a server login), and finally the cloud-to-user relation request. Which branch
 * runs depends on the server_url extra and on whether VCache already holds a local user with a
 * login name. The intent extras read in onCreate and the passWord field are shared across these
 * steps.
 */
package com.brinovo.smartgate.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.brinovo.smartgate.R;
import com.brinovo.smartgate.SAsyncTask;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.network.httptask.CloudLoginHttpTask;
import com.brinovo.smartgate.network.httptask.CloudRegisterHttpTask;
import com.brinovo.smartgate.network.httptask.CloudRelation2UserHttpTask;
import com.brinovo.smartgate.network.httptask.LoginHttpTask;
import com.brinovo.smartgate.network.httptask.UserRegisterHttpTask;
import com.brinovo.smartgate.utils.STextUtils;
import com.brinovo.smartgate.utils.VCache;
import com.brinovo.smartgate.widget.SToast;

/**
 * Lint's NewApi check is suppressed for the whole class; intActionbarView calls the platform
 * getActionBar, which needs API level 11.
 */
@SuppressLint("NewApi")
public class YunResgisterActivity extends SherlockFragmentActivity implements
		View.OnClickListener {
	private ImageView iv_commontitle_left;
	private TextView tv_commontitle_title;
	private ImageView iv_commontitle_back;
	private Button btn_confirm;
	private String pwd;
	private EditText editText_account;
	/**
	 * Encoded password, written in onPreExecute of the register and cloud-login tasks so that
	 * their doInBackground can read it from this field.
	 */
	private String passWord;
	private EditText editText_Email;
	private EditText editText_pwd;
	private EditText editText_re_pwd;
	private String fromWhere;
	private ImageView email_clear;
	private ImageView pwd_clear;
	private ImageView re_pwd_clear;
	/**
	 * Taken from the "server_url" extra and may be null. TextUtils.isEmpty treats null and ""
	 * alike: when empty, a new user goes to DiscoveryActivity; when set, the cloud user is
	 * registered on this server and the flow ends in NavigationDrawerActivity.
	 */
	private String server_url;
	private ImageView ic_accout_clear;
	/**
	 * Taken from the "serviceno" extra and stored as the number of the cached local user;
	 * cloudRelate2User later sends it as user.getNumber().
	 */
	private String serviceno;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Extras are read before the views are built. Any extra the caller leaves out comes back
		// as null.
		fromWhere = getIntent().getStringExtra("type");
		server_url = getIntent().getStringExtra("server_url");
		serviceno = getIntent().getStringExtra("serviceno");
		setContentView(R.layout.register_cloud);
		intActionbarView();
		initView();
	}

	private void initView() {
		editText_account = (EditText) findViewById(R.id.account);
		editText_Email = (EditText) findViewById(R.id.Email);
		editText_pwd = (EditText) findViewById(R.id.pwd);
		editText_re_pwd = (EditText) findViewById(R.id.re_pwd);
		btn_confirm = (Button) findViewById(R.id.confirm_register_yun);
		ic_accout_clear = (ImageView) findViewById(R.id.ic_accout_clear);
		email_clear = (ImageView) findViewById(R.id.email_clear);
		pwd_clear = (ImageView) findViewById(R.id.pwd_clear);
		re_pwd_clear = (ImageView) findViewById(R.id.re_pwd_clear);
		btn_confirm.setOnClickListener(this);
		ic_accout_clear.setOnClickListener(this);
		// Each clear icon starts hidden, and its text watcher shows it once the field has text.
		// Clicking it sets the text to "", which fires the watcher and hides the icon again.
		ic_accout_clear.setVisibility(View.GONE);
		email_clear.setOnClickListener(this);
		email_clear.setVisibility(View.GONE);
		pwd_clear.setOnClickListener(this);
		pwd_clear.setVisibility(View.GONE);
		re_pwd_clear.setOnClickListener(this);
		re_pwd_clear.setVisibility(View.GONE);
		// Must run after all four EditText fields are assigned above, because the watchers are
		// attached to those fields.
		addTextChangedListen();

	}

	private void intActionbarView() {
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		ViewGroup customView = (ViewGroup) LayoutInflater.from(this).inflate(
				R.layout.common_title_bar, null);

		iv_commontitle_left = (ImageView) customView
				.findViewById(R.id.iv_commontitle_left);
		iv_commontitle_left.setVisibility(View.GONE);
		tv_commontitle_title = (TextView) customView
				.findViewById(R.id.tv_commontitle_leftbacktitle);
		tv_commontitle_title.setTextSize(20.0f);
		// The title text is set here in code instead of being read from a string resource.
		tv_commontitle_title.setText("智慧云免费注册");
		tv_commontitle_title.setVisibility(View.VISIBLE);
		iv_commontitle_back = (ImageView) customView
				.findViewById(R.id.iv_commontitle_back);
		iv_commontitle_back.setVisibility(View.VISIBLE);
		// The back icon is routed through onClick, which calls onBackPressed.
		iv_commontitle_back.setOnClickListener(this);
		getActionBar().setCustomView(customView);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id: the back icon, one clear icon per input field, and the confirm
		// button.
		switch (v.getId()) {
		case R.id.iv_commontitle_back:
			onBackPressed();
			break;
		case R.id.ic_accout_clear:
			editText_account.setText("");
			break;
		case R.id.email_clear:
			editText_Email.setText("");
			break;
		case R.id.pwd_clear:
			editText_pwd.setText("");
			break;
		case R.id.re_pwd_clear:
			editText_re_pwd.setText("");
			break;
		case R.id.confirm_register_yun:
			// Checks run in order, and only the first one that fails shows its toast;
			// submitUserInfo runs only when every check passes. For example, a password "abc12"
			// has length 5 and fails the 6–16 length check.
			if (TextUtils.isEmpty(editText_account.getText().toString())) {
				SToast.makeText(YunResgisterActivity.this, R.string.input_account,
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(editText_Email.getText().toString())) {
				SToast.makeText(YunResgisterActivity.this, R.string.input_email,
						Toast.LENGTH_SHORT).show();
			} else if (!STextUtils.isEmail(editText_Email.getText().toString())) {
				SToast.makeText(YunResgisterActivity.this,
						R.string.input_email_format, Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(editText_pwd.getText().toString())) {
				SToast.makeText(YunResgisterActivity.this, R.string.input_password,
						Toast.LENGTH_SHORT).show();
			} else if (editText_pwd.getText().toString().length() < 6
					|| editText_pwd.getText().toString().length() > 16) {
				SToast.makeText(YunResgisterActivity.this,
						R.string.input_password_format, Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(editText_re_pwd.getText().toString())) {
				SToast.makeText(YunResgisterActivity.this, R.string.reinput_password,
						Toast.LENGTH_SHORT).show();

			} else if (!editText_pwd
					.getText()
					.toString()
					.trim()
					.equalsIgnoreCase(
							editText_re_pwd.getText().toString().trim())) {
				SToast.makeText(YunResgisterActivity.this,
						R.string.second_password, Toast.LENGTH_SHORT).show();
			} else {
				submitUserInfo();
			}
			break;
		default:
			break;
		}

	}

	// 提交用户信息
	private void submitUserInfo() {
		// Registration always starts with the cloud account; the server side is handled later from
		// yunLogin.
		yunUserRegister();
	}

	// 注册用户信息
	private void yunUserRegister() {

		new SAsyncTask<Void, Void, VUser>(YunResgisterActivity.this,
				R.string.reload_user_regiser) {

			@Override
			protected void onPreExecute(FragmentActivity context) {
				super.onPreExecute(context);
				// The trimmed password is encoded with STextUtils.AirEncode, and only that encoded
				// value is sent to the cloud.
				passWord = STextUtils.AirEncode(editText_pwd.getText()
						.toString().trim());
			}

			@Override
			protected VUser doInBackground(FragmentActivity context,
					Void... params) throws Exception {
				CloudRegisterHttpTask task = new CloudRegisterHttpTask();
				// The trimmed email is passed as both the first and last argument, with the
				// account name in between.
				CloudRegisterHttpTask.CloudRegisterHttpResponse response = task
						.request(
								context,
								editText_Email.getText().toString().trim(),
								passWord,
								editText_account.getText().toString().trim(),
								editText_Email.getText().toString().trim());
				// A null response makes the result null, which onPostExecute reports with the
				// fixed "注册失败" message.
				if (response != null) {

					return response.getUser();

				}
				return null;
			}

			@Override
			protected void onPostExecute(FragmentActivity context,
					VUser result) {
				super.onPostExecute(context, result);
				if (result != null && result.isSucess()) {

					// On success the server's getError text is still the message shown, and it is
					// displayed before the cloud login starts.
					SToast.makeText(getApplicationContext(), result.getError(),
							Toast.LENGTH_SHORT).show();

					// Cloud login reuses the password from the field and encodes it again in its
					// own onPreExecute.
					yunLogin();

				} else {
					SToast.makeText(getApplicationContext(),
							result != null ? result.getError() : "注册失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		}.execute((Void[]) null);

	}

	// 输入框有内容时显示清除按钮
	private void addTextChangedListen() {
		// Four identical watchers, each tying one field's clear icon to whether that field is
		// non-empty; beforeTextChanged and afterTextChanged are left empty.
		editText_account.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					ic_accout_clear.setVisibility(View.VISIBLE);
				} else {
					ic_accout_clear.setVisibility(View.GONE);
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

		editText_Email.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					email_clear.setVisibility(View.VISIBLE);
				} else {
					email_clear.setVisibility(View.GONE);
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

		editText_pwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					pwd_clear.setVisibility(View.VISIBLE);
				} else {
					pwd_clear.setVisibility(View.GONE);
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

		editText_re_pwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					re_pwd_clear.setVisibility(View.VISIBLE);
				} else {
					re_pwd_clear.setVisibility(View.GONE);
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

	// 云登录
	private void yunLogin() {

		new SAsyncTask<Void, Void, VUser>(YunResgisterActivity.this,
				R.string.register_server) {

			@Override
			protected void onPreExecute(FragmentActivity context) {
				super.onPreExecute(context);
				passWord = STextUtils.AirEncode(editText_pwd.getText()
						.toString().trim());
			}

			@Override
			protected VUser doInBackground(FragmentActivity context,
					Void... params) throws Exception {
				CloudLoginHttpTask task = new CloudLoginHttpTask();
				CloudLoginHttpTask.LoginYunHttpResponse loginCloudResponse = task
						.request(YunResgisterActivity.this, editText_Email.getText()
								.toString().trim(), passWord.trim());
				// Only a response with isOk yields a user. Otherwise the result is null,
				// onPostExecute shows nothing, and the activity stays open.
				if (loginCloudResponse != null && loginCloudResponse.isOk()) {
					return loginCloudResponse.getUser();
				}
				return null;
			}

			@Override
			protected void onPostExecute(FragmentActivity context, VUser result) {
				super.onPostExecute(context, result);
				if (result != null) {
					if (result.isSucess()) {
						SToast.makeText(getApplicationContext(),
								result.getError(), Toast.LENGTH_SHORT).show();
						// The cloud user must be cached here before cloudRelate2User runs, because
						// that method reads it back with VCache.getYunCacheUser in its background
						// step.
						VCache.setCacheYunUser(context, result);
						VUser user = VCache.getCacheUser(YunResgisterActivity.this);
						// With no cached local user, or one whose login name is blank, the user is
						// either registered on the server or sent to discovery. A user that
						// already exists goes straight to the relation request.
						if (user == null
								|| TextUtils.isEmpty(user.getLoginName())) {
							// The "finishPre" broadcast is sent here only when server_url is
							// empty; when it is set, cloudRelate2User sends the same broadcast
							// instead.
							if (TextUtils.isEmpty(server_url)) {
								Intent intentBroad = new Intent();
								intentBroad
										.setAction("com.brinovo.smargate.finishPre");
								sendBroadcast(intentBroad);
							}
							if (!TextUtils.isEmpty(server_url)) {
								userRegister(result);
							} else {
								Intent intent = new Intent(
										YunResgisterActivity.this,
										DiscoveryActivity.class);
								intent.putExtra("discoverymainfragment_tye", 1);

								startActivity(intent);
								// -1 is Activity.RESULT_OK.
								setResult(-1);
								onBackPressed();
							}

						} else {
							cloudRelate2User(user);
						}
					} else {
						SToast.makeText(getApplicationContext(),
								result.getError(), Toast.LENGTH_SHORT).show();
					}
				}

			}
		}.execute((Void[]) null);
	}

	// 用户注册到服务器
	private void userRegister(final VUser cloudUser) {

		new SAsyncTask<Void, Void, VUser>(YunResgisterActivity.this,
				R.string.user_regiser) {

			@Override
			protected void onPreExecute(FragmentActivity context) {
				super.onPreExecute(context);

			}

			@Override
			protected VUser doInBackground(FragmentActivity context,
					Void... params) throws Exception {
				UserRegisterHttpTask task = new UserRegisterHttpTask();
				UserRegisterHttpTask.UserRegisterHttpResponse response = task
						.request(context, cloudUser.getUserName(),
								cloudUser.getLoginName(),
								cloudUser.getUser_pwd(), server_url);
				if (response != null && response.isOk()) {

					return response.getUser();
				}
				return null;
			}

			@Override
			protected void onPostExecute(FragmentActivity context, VUser result) {
				super.onPostExecute(context, result);
				if (result != null && result.isSucess()) {
					// The password, service URL and number are copied onto the server's user
					// before caching. cloudRelate2User then reads the number and login password
					// from this same object.
					result.setLogin_password(cloudUser.getUser_pwd());
					result.setServiceUrl(server_url);
					result.setNumber(serviceno);
					VCache.setCacheUser(context, result);
					VCache.cacheUserInfo(context, result, server_url,
							serviceno, cloudUser.getUser_pwd());
					SToast.makeText(getApplicationContext(), "同步云注册成功",
							Toast.LENGTH_SHORT).show();
					cloudRelate2User(result);
				} else {
					SToast.makeText(getApplicationContext(), "同步云注册失败",
							Toast.LENGTH_SHORT).show();
					// When server registration fails, for example because the account already
					// exists there, a server login with the same cloud credentials is tried
					// instead.
					userLogin(cloudUser);
				}

			}
		}.execute((Void[]) null);
	}

	/* 注册成功后的关系拉取 */
	private void cloudRelate2User(final VUser user) {

		if (!TextUtils.isEmpty(server_url)) {
			Intent intentBroad = new Intent();
			intentBroad.setAction("com.brinovo.smargate.finishPre");
			sendBroadcast(intentBroad);
		}

		new SAsyncTask<Void, Void, String>(YunResgisterActivity.this,
				R.string.register_server) {

			@Override
			protected void onPreExecute(FragmentActivity context) {
				super.onPreExecute(context);

			}

			@Override
			protected String doInBackground(FragmentActivity context,
					Void... params) throws Exception {

				// Reads the cloud user that yunLogin cached. If nothing is cached, cloudUser is
				// null and the getUserName call fails.
				VUser cloudUser = VCache
						.getYunCacheUser(context);
				String result = null;
				CloudRelation2UserHttpTask task = new CloudRelation2UserHttpTask();
				CloudRelation2UserHttpTask.CloudRelation2UserHttpResponse respon = task
						.request(context, cloudUser.getUserName(),
								user.getNumber(), user.getLoginName(),
								user.getLogin_password());
				// A response that fails isOk leaves result null, so no toast appears, but the
				// navigation below still happens.
				if (respon != null && respon.isOk()) {
					result = respon.getUser();

				}
				return result;
			}

			@Override
			protected void onPostExecute(FragmentActivity context, String result) {
				super.onPostExecute(context, result);
				if (result != null) {
					SToast.makeText(getApplicationContext(), result,
							Toast.LENGTH_SHORT).show();
				}
				// With server_url set, the local user is read back from the cache, where
				// userRegister, userLogin or an earlier session stored it.
				// NavigationDrawerActivity is then started with that user's position type.
				if (!TextUtils.isEmpty(server_url)) {
					VUser u = VCache.getCacheUser(context);
					Intent intent = new Intent(YunResgisterActivity.this,
							NavigationDrawerActivity.class);
					intent.putExtra("positionType", u.getPositionType());
					startActivity(intent);
					setResult(-1);
					onBackPressed();
				} else {
					setResult(-1);
					onBackPressed();
				}

			}
		}.execute((Void[]) null);
	}

	/* 本地登录 */
	private void userLogin(final VUser cloudUser) {

		new SAsyncTask<Void, Void, VUser>(YunResgisterActivity.this,
				R.string.user_regiser) {

			@Override
			protected void onPreExecute(FragmentActivity context) {
				super.onPreExecute(context);

			}

			@Override
			protected VUser doInBackground(FragmentActivity context,
					Void... params) throws Exception {
				LoginHttpTask task = new LoginHttpTask();
				LoginHttpTask.LoginHttpResponse response = task.request(context,
						cloudUser.getUser_pwd(), cloudUser.getUserName(),
						server_url);
				if (response != null && response.isOk()) {

					return response.getUser();
				}
				return null;
			}

			@Override
			protected void onPostExecute(FragmentActivity context, VUser result) {
				super.onPostExecute(context, result);
				if (result != null && result.isSucess()) {
					result.setLogin_password(cloudUser.getUser_pwd());
					result.setServiceUrl(server_url);
					result.setNumber(serviceno);
					VCache.setCacheUser(context, result);
					VCache.cacheUserInfo(context, result, server_url,
							serviceno, cloudUser.getUser_pwd());
					SToast.makeText(getApplicationContext(), "登录成功",
							Toast.LENGTH_SHORT).show();
					cloudRelate2User(result);
				} else {
					// If login fails too, LoginActivity opens with the server URL and number as
					// extras. This screen then closes without calling setResult, so the caller
					// receives the default result.
					SToast.makeText(getApplicationContext(), "登录失败",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(YunResgisterActivity.this,
							LoginActivity.class);
					intent.putExtra("serviceurl", server_url);
					intent.putExtra("num", serviceno);
					startActivity(intent);
					onBackPressed();
				}

			}
		}.execute((Void[]) null);
	}
}
