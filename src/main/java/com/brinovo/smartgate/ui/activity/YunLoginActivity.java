/*
 * Runs the cloud account login screen: it checks the typed account and password, logs in to the
 * cloud service in the background, and then chooses the next screen from what login returns. After
 * a good cloud login it caches the cloud user. If a phone user is cached, it links that user to
 * the cloud account. Otherwise it either registers a same-named account on server_url or opens the
 * discovery screen. The fields user, userMsg, passWord and the intent extras read in onStart are
 * shared by the asynchronous callbacks. They must be set before the callbacks run.
 */
package com.brinovo.smartgate.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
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

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.SAsyncTask;
import com.brinovo.smartgate.dao.SchoolDao;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.framework.common.base.BaseWorkerFragmentActivity;
import com.brinovo.smartgate.network.httptask.CloudLoginHttpTask;
import com.brinovo.smartgate.network.httptask.CloudRelation2UserHttpTask;
import com.brinovo.smartgate.network.httptask.LoginHttpTask;
import com.brinovo.smartgate.network.httptask.UserRegisterHttpTask;
import com.brinovo.smartgate.utils.STextUtils;
import com.brinovo.smartgate.utils.VCache;
import com.brinovo.smartgate.widget.SToast;

/**
 * 
 * 云账号登录
 * 
 */
@SuppressLint("NewApi")
public class YunLoginActivity extends BaseWorkerFragmentActivity implements
		View.OnClickListener {

	private EditText editText_account;
	private EditText editText_pwd ;
	private ImageView password_clear,ic_clear;
	private  Button btn_login;
   	/**
   	 * Request code for the register screen; onActivityResult matches on this same value.
   	 */
   	private final static int REQUESTRESGISTERCODE = 52;
	/**
	 * Message what codes: REGIST_USER is handled by handleBackgroundMessage and USERREGISTEROK by
	 * handleUiMessage, so the two values must stay distinct.
	 */
	private static final int USERREGISTEROK = 11;
	protected static final int REGIST_USER = 10;
	/**
	 * Cloud user passed to the register step; kept in a field so handleUiMessage can later copy
	 * its user_pwd into the registered user.
	 */
	private VUser userMsg;
	private ImageView iv_commontitle_back,iv_commontitle_left;
	private TextView tv_commontitle_title;
	private Button btn_yun_register;
	/**
	 * Read from the starting intent in onStart; an empty server_url sends a successful login down
	 * the discovery or Relate2User paths instead of the register and cloudRelate2User paths.
	 */
	private String fromWhere,serviceNo,
		server_url; 
	private String companyName;
	private String finsiDicovery;
	/**
	 * Cached phone user, read in onCreate and read again in the onPreExecute of each linking task,
	 * so those tasks see any user cached since then.
	 */
	private VUser user;
	private SchoolDao schoolDao;
	/**
	 * Encoded password, written in yunLogin's onPreExecute and read by its doInBackground.
	 */
	private String passWord;
	private String pwd;
	/**
	 * Loads the cached phone user before the views are built; its presence later decides whether a
	 * cloud login links accounts or registers one.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.longin_yun);
		user = VCache.getCacheUser(this);
		intActionbarView();
		initView();
	}

		private void initView() {
			editText_account = (EditText) findViewById(R.id.account);
			editText_pwd = (EditText) findViewById(R.id.password);
			ic_clear = (ImageView) findViewById(R.id.ic_clear);
			password_clear = (ImageView) findViewById(R.id.password_clear);
			btn_login = (Button) findViewById(R.id.login);
			btn_yun_register = (Button) findViewById(R.id.yun_register);
			btn_login.setOnClickListener(this);
			password_clear.setOnClickListener(this);
			ic_clear.setOnClickListener(this);
			// Both clear icons start hidden; the text watchers show them once their field holds at
			// least one character.
			password_clear.setVisibility(View.GONE);
			ic_clear.setVisibility(View.GONE);
			btn_login.setOnClickListener(this);
			btn_yun_register.setOnClickListener(this);
			addTextChangedListen();
		
	}

	/**
	 * Extras are read again on every start, so they are set before any click handler can use them.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		fromWhere = getIntent().getStringExtra("type");
		serviceNo = getIntent().getStringExtra("serviceno");
		server_url = getIntent().getStringExtra("server_url");
		companyName = getIntent().getStringExtra("companyName");
		finsiDicovery = getIntent().getStringExtra("finish");
	}


	/**
	 * Replaces the default action bar with the shared title bar layout, showing the title and a
	 * back arrow wired to onClick.
	 */
	private void intActionbarView() {
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);//设置为自定义view
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);

		ViewGroup customView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.common_title_bar, null);
		iv_commontitle_left = (ImageView) customView.findViewById(R.id.iv_commontitle_left);
		iv_commontitle_left.setVisibility(View.GONE);
		tv_commontitle_title = (TextView) customView.findViewById(R.id.tv_commontitle_leftbacktitle);
		tv_commontitle_title.setTextSize(20);
		tv_commontitle_title.setText("智慧云登录");
		tv_commontitle_title.setVisibility(View.VISIBLE);
		iv_commontitle_back = (ImageView) customView.findViewById(R.id.iv_commontitle_back);
		iv_commontitle_back.setVisibility(View.VISIBLE);
		iv_commontitle_back.setOnClickListener(this);
		getActionBar().setCustomView(customView);
	}

	

	/**
	 * Routes every click in the screen by view id; the login button and title back arrow both
	 * finish through onBackPressed or the async flows.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			if (TextUtils.isEmpty(editText_account.getText().toString())) {
				SToast.makeText(this, R.string.input_account, Toast.LENGTH_SHORT)
						.show();
			} else if (TextUtils
					.isEmpty(editText_pwd.getText().toString())) {
				SToast.makeText(this, R.string.input_password,Toast.LENGTH_SHORT)
						.show();
			} else if (!(editText_pwd.getText().toString().length() < 6 || editText_pwd
					.getText().toString().length() > 16)) {
				submitUserInfo();
			} else {
				SToast.makeText(
						this,
						R.string.input_password_format,
						Toast.LENGTH_SHORT)
						.show();
			}

			break;
		case R.id.ic_clear:
			editText_account.setText("");
			break;
			
		// Back arrow returns RESULT_OK with extra back set to back, the same result Relate2User
		// sends.
		case R.id.iv_commontitle_back:
			Intent intent_back = new Intent();
			intent_back.putExtra("back", "back");
			setResult(RESULT_OK, intent_back);
			onBackPressed();
			break;
			
		case R.id.password_clear:
			editText_pwd.setText("");
			break;
			
		// Forwards type, server_url and serviceno to the register screen; an OK result there
		// closes this screen too.
		case R.id.yun_register:
			Intent intent = new Intent(this, YunResgisterActivity.class);
			intent.putExtra("type", fromWhere);
			intent.putExtra("server_url", server_url);
			intent.putExtra("serviceno", serviceNo);
			startActivityForResult(intent, REQUESTRESGISTERCODE);

			break;
			

		default:
			break;
		}
	}

	private void submitUserInfo(){
		yunLogin();
	}
	/**
	 * 云登录
	 */
	private void yunLogin() {
		// Shows a progress dialog with the register_server text while the cloud login request
		// runs.
		new SAsyncTask<Void, Void, VUser>(
				this, R.string.register_server) {

			@Override
			protected void onPreExecute(FragmentActivity context) {
				super.onPreExecute(context);
				// Encodes the trimmed password here, so doInBackground sends only the encoded
				// value.
				passWord = STextUtils.AirEncode(editText_pwd.getText().toString().trim());
			}
			
			protected VUser doInBackground(FragmentActivity context, Void... params) throws Exception {
				CloudLoginHttpTask task = new CloudLoginHttpTask();
				// A null or not-ok response yields null, which onPostExecute reports as a failed
				// login.
				CloudLoginHttpTask.LoginYunHttpResponse response = task.request( context, editText_account.getText().toString().trim(), passWord);
				return response != null && response.isOk() ? response.getUser() : null;
			};
			
			@Override
			protected void onPostExecute(FragmentActivity context, VUser result) {
				super.onPostExecute(context, result);
				// A null result and a result whose isSucess is false both show the same failure
				// toast.
				if(result != null){
					if(result.isSucess()){
						VCache.setCacheYunUser(context, result);
						//智慧云登陆成功后如果有手机用户登陆则执行将用户和云关联在一起
						if(user != null && !TextUtils.isEmpty(user.getLoginName())){
							if(!TextUtils.isEmpty(server_url)){
								cloudRelate2User();	
							}else{
								Relate2User();
							}
							
						}else{
							//如果直接访问发现关闭跳转界面
							if(TextUtils.isEmpty(server_url)){
								Intent finishDiscoverIntent = new Intent();
								finishDiscoverIntent.setAction("com.brinovo.smargate.finishPre");
								sendBroadcast(finishDiscoverIntent);
							}
							
							
							// With server_url, registration is handed to the background message
							// handler with the cloud user as payload.
							if(!TextUtils.isEmpty(server_url)){
								Message msg = Message.obtain();
								msg.what = REGIST_USER;
								msg.obj = result;
								sendBackgroundMessage(msg);
							}else{
								Intent intent = new Intent(YunLoginActivity.this,DiscoveryActivity.class);
								intent.putExtra("discoverymainfragment_tye", 1);
								startActivity(intent);
								onBackPressed();
							}
														
						}
					}else {
						SToast.makeText(getApplicationContext(),"登录失败", Toast.LENGTH_SHORT).show();
					}
				}else {
						SToast.makeText(getApplicationContext(),"登录失败", Toast.LENGTH_SHORT).show();
				}
				
			};
		}.execute(null);

	}
	
	/**
	 * Handles messages sent by sendBackgroundMessage; the register request runs here inline, not
	 * through SAsyncTask.
	 */
	@Override
	protected void handleBackgroundMessage(Message msg) {
		switch (msg.what) {
		case REGIST_USER:
			userMsg = (VUser) msg.obj;
			UserRegisterHttpTask task = new UserRegisterHttpTask();
			UserRegisterHttpTask.UserRegisterHttpResponse response = task
					.request(this,
							userMsg.getUserName(), userMsg.getLoginName(), userMsg.getUser_pwd(),server_url);
			// Only an ok response that carries a user counts as registered; every other outcome,
			// including a null response, falls back to a plain login with the same user.
			if (response != null && response.isOk()) {
				if (response.getUser() != null) {
					Message msgRegister = Message.obtain();
					msgRegister.obj = response.getUser();
					msgRegister.what = USERREGISTEROK;
					sendUiMessage(msgRegister);
				} else {
					userLogin(userMsg);
				}
			} else {
				//注册不成功进行登陆
				userLogin(userMsg);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Handles UI messages; USERREGISTEROK carries the newly registered user from
	 * handleBackgroundMessage.
	 */
	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
		case USERREGISTEROK:
			VUser user_register_success = (VUser) msg.obj;
			// Fills in the password, service url and number, which the register response does not
			// carry, before caching, because cloudRelate2User reads them back from the cache.
			user_register_success.setLogin_password(userMsg.getUser_pwd());
			user_register_success.setServiceUrl(server_url);
			user_register_success.setNumber(serviceNo);
			VCache.setCacheUser(this, user_register_success);
			VCache.cacheUserInfo(this, user_register_success,server_url,serviceNo,userMsg.getUser_pwd());
			SToast.makeText(getApplicationContext(), "同名云账号注册成功",
					Toast.LENGTH_SHORT).show();
			setResult(RESULT_OK);
			//云登陆成功后则讲手机账号和智慧云平台账号绑定在一起
			cloudRelate2User();
			break;
		default:
			break;
		}
	}
	/**
	 * 云账号和用户绑定
	 */
	private void cloudRelate2User(){
		
		//结束之前界面
		Intent finishDiscoverIntent = new Intent();
		finishDiscoverIntent.setAction("com.brinovo.smargate.finishPre");
		sendBroadcast(finishDiscoverIntent);
		
			
		// The link request's result is ignored; onPostExecute decides only from whether a phone
		// user is cached.
		new SAsyncTask<Void, Void, String>(
				this, R.string.register_server) {

			@Override
			protected void onPreExecute(FragmentActivity context) {
				super.onPreExecute(context);
				
				//智慧云注册成功后家账号和云账号绑定
				user = VCache.getCacheUser(YunLoginActivity.this);
			}
			
			protected String doInBackground(FragmentActivity context, Void... params) throws Exception {
				CloudRelation2UserHttpTask task = new CloudRelation2UserHttpTask();
				// Links the typed cloud account with the cached user's number, login name and
				// login password; a null cached user here makes getNumber throw.
				CloudRelation2UserHttpTask.CloudRelation2UserHttpResponse respon = task.request( context,
						editText_account.getText().toString().trim(), user.getNumber(), user.getLoginName(), user.getLogin_password());
				return respon != null && respon.isOk() ? respon.getUser() : null;
			}

			@Override
			protected void onPostExecute(FragmentActivity context, String result) {
				super.onPostExecute(context, result);
				//同时进行Tab的切换，跳转到NavigationDrawerActivity
				VUser user = VCache.getCacheUser(context);
				// With a cached user, opens the navigation drawer at that user's position type and
				// returns RESULT_OK; without one, it only goes back.
				if(user != null){
					Intent intent = new Intent(YunLoginActivity.this,NavigationDrawerActivity.class);
					intent.putExtra("discoverymainfragment_tye", user.getPositionType());
					startActivity(intent);
					setResult(RESULT_OK);
					onBackPressed();
				}else{
					onBackPressed();
				}
			}
		}.execute(null);
	}
	
	/**
	 * 云账号和用户绑定
	 */
	private void Relate2User(){
		// Same link request as cloudRelate2User, but it sends no finishPre broadcast and opens no
		// new screen.
		new SAsyncTask<Void, Void, String>(
				this, R.string.register_server) {
			@Override
			protected void onPreExecute(FragmentActivity context) {
				super.onPreExecute(context);
				user = VCache.getCacheUser(YunLoginActivity.this);
			}
			
			protected String doInBackground(FragmentActivity context, Void... params) throws Exception {
				CloudRelation2UserHttpTask task = new CloudRelation2UserHttpTask();
				CloudRelation2UserHttpTask.CloudRelation2UserHttpResponse respon = task.request( context,
						editText_account.getText().toString().trim(), user.getNumber(), user.getLoginName(), user.getLogin_password());//将云账号与手机账号绑定在一起
				return respon != null && respon.isOk() ? respon.getUser() : null;
			}

			@Override
			protected void onPostExecute(FragmentActivity context, String result) {
				super.onPostExecute(context, result);
				// Whatever the link result, returns RESULT_OK with extra back set to back and
				// finishes.
				Intent intent_back = new Intent();
				intent_back.putExtra("back", "back");
				setResult(RESULT_OK, intent_back);
				finish();
			}
		}.execute(null);
	}

	/**
	 * Each watcher shows its field's clear icon when the text is non-empty and hides it when
	 * empty; beforeTextChanged and afterTextChanged do nothing.
	 */
	private void addTextChangedListen() {
		editText_account.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					ic_clear.setVisibility(View.VISIBLE);
				} else {
					ic_clear.setVisibility(View.GONE);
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
					password_clear.setVisibility(View.VISIBLE);
				} else {
					password_clear.setVisibility(View.GONE);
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
	/**
	 * 同名云账号注册
	 */
	private void userRegister(final VUser user) {
		// Registers a same-named account on server_url like the REGIST_USER message path, but as
		// an SAsyncTask with the user_regiser progress text.
		new SAsyncTask<Void, Void, VUser>(
				this, R.string.user_regiser) {
			@Override
			protected void onPreExecute(FragmentActivity context) {
				super.onPreExecute(context);

			}

			protected VUser doInBackground(FragmentActivity context, Void... params) throws Exception {
					UserRegisterHttpTask task = new UserRegisterHttpTask();
					UserRegisterHttpTask.UserRegisterHttpResponse response = task
							.request(context,
							user.getUserName(), user.getLoginName(), user.getUser_pwd(),server_url);
				return response != null && response.isOk() ? response.getUser() : null;
			};

			@Override
			protected void onPostExecute(FragmentActivity context, VUser result) {
				super.onPostExecute(context, result);
				// On success it caches the user with the password, url and number filled in and
				// links the accounts; on any other result it tries a plain login.
				if (result != null && result.isSucess()) {
						result.setLogin_password(user.getUser_pwd());
						result.setServiceUrl(server_url);
						result.setNumber(serviceNo);
						VCache.setCacheUser(context, result);
						VCache.cacheUserInfo(context, result,server_url,serviceNo,user.getUser_pwd());
						setResult(RESULT_OK);
						//云登陆成功后则讲手机账号和智慧云平台账号绑定在一起
						cloudRelate2User();
						
				} else {
					//注册不成功进行登陆
					userLogin(user);
				}
			}

		}.execute(null);
	}
	
	/**
	 * Logs in to server_url with the cloud user's name and password; the outcome ends this screen
	 * either way.
	 */
	private void userLogin(final VUser user) {
		new SAsyncTask<Void, Void, VUser>(
				this, R.string.user_regiser) {
			@Override
			protected void onPreExecute(FragmentActivity context) {
				super.onPreExecute(context);
				
			}
			
			protected VUser doInBackground(FragmentActivity context, Void... params) throws Exception {
				LoginHttpTask task = new LoginHttpTask();
				// The password is passed before the user name in this call.
				LoginHttpTask.LoginHttpResponse response = task.request(context,
						user.getUser_pwd(), user.getUserName(),server_url);
				return response != null && response.isOk() ? response.getUser() :null;
			};

			@Override
			protected void onPostExecute(FragmentActivity context, VUser result) {
				super.onPostExecute(context, result);
				// A successful login caches the user with the password, url and number added and
				// opens the navigation drawer; a failed one opens the plain login screen with
				// serviceurl and num prefilled.
				if (result != null && result.isSucess()) {
					setResult(RESULT_OK);
					result.setLogin_password(user.getUser_pwd());
					result.setServiceUrl(server_url);
					result.setNumber(serviceNo);
					VCache.setCacheUser(context, result);
					VCache.cacheUserInfo(context, result,server_url,serviceNo,user.getUser_pwd());
					
					Intent intent = new Intent(YunLoginActivity.this,NavigationDrawerActivity.class);
					startActivity(intent);
					finish();
				} else {
					//登录失败跳转登录界面
					setResult(RESULT_OK);
					Intent intent = new Intent(YunLoginActivity.this,LoginActivity.class);
					intent.putExtra("serviceurl", server_url);
					intent.putExtra("num", serviceNo);
					startActivity(intent);
					finish();
					
				}
			}

		}.execute(null);
	}
	/**
	 * Only the register screen's result is handled; an OK result sets RESULT_OK here and goes
	 * back, so the caller sees the registration as done.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUESTRESGISTERCODE: //注册返回
			if(resultCode == RESULT_OK){
				setResult(RESULT_OK);
				onBackPressed();
			}
			break;
		
		}
	}
	
	
}
