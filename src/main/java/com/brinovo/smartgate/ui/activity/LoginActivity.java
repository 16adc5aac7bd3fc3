/*
 * Drives the sign-in screen for one server. onCreate reads the server and account details from the
 * launching Intent and shows a LoginFragment. Where a registration code and server URL are
 * present, it checks in the background whether self-registration is allowed. A login click sends
 * the entered credentials to the server. The result returns to handleUiMessage, which caches the
 * user and server record, may link a cloud account, and opens either the advert screen or the main
 * screen depending on the advert URL saved during login. A broadcast receiver, registered in
 * onCreate and removed in onDestroy, lets other screens close this one.
 */
package com.brinovo.smartgate.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.VApplication;
import com.brinovo.smartgate.dao.SchoolDao;
import com.brinovo.smartgate.entity.ServiceInfoBean;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.framework.common.base.BaseWorkerFragmentActivity;
import com.brinovo.smartgate.network.httptask.AdvHttpTask;
import com.brinovo.smartgate.network.httptask.CloudRelation2UserHttpTask;
import com.brinovo.smartgate.network.httptask.IsAllow2RegisterHttpTask;
import com.brinovo.smartgate.network.httptask.LoginHttpTask;
import com.brinovo.smartgate.service.VNotifyService;
import com.brinovo.smartgate.ui.fragment.LoginFragment;
import com.brinovo.smartgate.ui.fragment.SDialogFragment;
import com.brinovo.smartgate.utils.CommonUtil;
import com.brinovo.smartgate.utils.DensityUtils;
import com.brinovo.smartgate.utils.VCache;
import com.brinovo.smartgate.widget.CustomProgressDialog;
import com.brinovo.smartgate.widget.SToast;

import java.net.URLDecoder;

@SuppressLint("NewApi")
public class LoginActivity extends BaseWorkerFragmentActivity implements
		LoginFragment.Callback, SDialogFragment.Callback,View.OnClickListener {
	/**
	 * Message codes shared by handleBackgroundMessage and handleUiMessage; the login request
	 * itself is keyed by the button's view id rather than one of these.
	 */
	private static final int REQUEST_VERIFY = 1;
	private static final int START_LOGINING = 2;
	private static final int LOGIN_SUCCESS = 3;
	private static final int LOGIN_FAIL = 4;
	private static final int LOGIN_FAIL_BYACOOUT_OR_PASSWORD = 5;
	private static final int LOGIN_FAIL_NODATA = 6;
	private static final int RELATION = 7;
	private static final int RELATION_MESSAGE = 8;
	private static final int SET_IS_ALLOW_REGISTERVIEW = 9;
	private static final int REFLESH_IS_ALLOW = 10;
	private static final int REFLESH_NOT_IS_ALLOW = 11;
	private static final int MODIFY_PASSWARD = 12;
	/**
	 * Credentials from the latest login click; psw is stored untrimmed even though the request
	 * sends a trimmed copy.
	 */
	private String count = "", psw = "";
	/**
	 * Set on each login click and later used by onActivityResult to reach the password field, so
	 * it is only valid after a click.
	 */
	private Fragment mLoginFragment;
	private CustomProgressDialog progressDialog;
	/**
	 * advUrl is filled during login and decides in autoLogin whether the advert screen is shown
	 * first.
	 */
	private String num = "",advUrl="";
	private String serviceUrl;
	private SchoolDao schoolDao;
	private String schoolName;
	private String oldaccout;
	private FinishByReceive br;
	private int service_users;
	private String pass_word;
	/**
	 * Read from the cache after a successful login; a non-empty user name triggers the RELATION
	 * step, which reads this field.
	 */
	private VUser cloudUser;
	private Button btn_user_register;
	private ImageView iv_commontitle_left,iv_commontitle_back;	// ActionBar返回上一级按钮
	private TextView tv_commontitle_title;  // ActionBar标题
	/**
	 * Defaults to 0 when the extra is absent; only -1 stops it from overriding the logged-in
	 * user's type.
	 */
	private int type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// intActionbarView must run before the register button is used below, since it assigns
		// btn_user_register.
		type = getIntent().getIntExtra("type", 0);
		int width = DensityUtils.getWidth(this);
		int height = DensityUtils.getHeight(this);
		System.out.println(width+"宽度"+height);
		intActionbarView();
		schoolDao = new SchoolDao(this);
		schoolName = getIntent().getStringExtra("school");
		service_users = getIntent().getIntExtra("service_users", 0);
		serviceUrl = getIntent().getStringExtra("serviceurl");
		oldaccout = getIntent().getStringExtra("oldaccout");
		pass_word = getIntent().getStringExtra("password");
		num = getIntent().getStringExtra("num");
		initRecieve();

		FragmentManager fm = getSupportFragmentManager();
		// Adding only when the container is empty avoids stacking a second LoginFragment when the
		// activity is recreated.
		if (fm.findFragmentById(android.R.id.content) == null) {
			fm.beginTransaction()
					.add(android.R.id.content,
							LoginFragment.newInstance(oldaccout, pass_word))
					.commitAllowingStateLoss();
		}
		// Without both a registration code and a server URL, the server cannot be asked, so the
		// register button is shown directly.
		if(!TextUtils.isEmpty(num) && !TextUtils.isEmpty(serviceUrl)){
			sendEmptyBackgroundMessage(SET_IS_ALLOW_REGISTERVIEW);
		}else{
			btn_user_register.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Listens for the finish action; paired with unregisterReceiver in onDestroy.
	 */
	private void initRecieve() {
		IntentFilter filter = new IntentFilter();
		br = new FinishByReceive();
		filter.addAction("com.smargate.Receiver.finsh");
		registerReceiver(br, filter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case MODIFY_PASSWARD:
			// A successful password change clears the old password so the user must type the new
			// one.
			if(resultCode == RESULT_OK){
				((EditText)(mLoginFragment.getView().findViewById(R.id.password))).setText("");
			}
			break;

		default:
			break;
		}
	}
	@Override
	public void onLoginClick(Fragment f, View v, String account, String password) {
		count = account;
		psw = password;
		mLoginFragment = f;
		// With no server URL, a click does nothing. The view id is passed as the message code, so
		// only a view with id R.id.login reaches the login branch.
		if (!TextUtils.isEmpty(serviceUrl)) {
			sendEmptyBackgroundMessage(v.getId());
		}
	}

	@Override
	protected void handleBackgroundMessage(Message msg) {
		Message message = Message.obtain();
		switch (msg.what) {
		case RELATION:
			VUser user = (VUser) msg.obj;
			CloudRelation2UserHttpTask relationTask = new CloudRelation2UserHttpTask();
			// The relation result is not inspected; RELATION_MESSAGE is always sent next, so
			// navigation continues either way.
			relationTask.request(this, cloudUser.getUserName(), user.getNumber(), user.getLoginName(), user.getLogin_password());
			message.obj = user;
			message.what = RELATION_MESSAGE;
			sendUiMessage(message);
			break;
		case SET_IS_ALLOW_REGISTERVIEW: {
			IsAllow2RegisterHttpTask task = new IsAllow2RegisterHttpTask();
			IsAllow2RegisterHttpTask.IsAllow2RegisterHttpResponse response = task.request(this, num, serviceUrl);
			// A null or failed response hides the register button; on success the server's
			// local-server flag is persisted first.
			if(response != null && response.isOk()){
				SharedPreferences pref = getSharedPreferences("volvo_prefence", MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("use_local_server", response.isUseLocalServer());
				editor.commit();
				Message isAllowRegister = Message.obtain();
				// The UI handler casts this object to Boolean to decide the button's visibility.
				isAllowRegister.obj = response.getUser();
				isAllowRegister.what = REFLESH_IS_ALLOW;
				sendUiMessage(isAllowRegister);
			}else{
				Message isAllowRegister = Message.obtain();
				isAllowRegister.what = REFLESH_NOT_IS_ALLOW;
				sendUiMessage(isAllowRegister);
			}
			break;
		}
		case R.id.login:
			// Shows the progress dialog before the request begins.
			sendEmptyUiMessage(START_LOGINING);
			LoginHttpTask task3 = new LoginHttpTask();
			LoginHttpTask.LoginHttpResponse rep = task3.request(this, psw.trim(), count,serviceUrl);
			if (rep != null) {
				// A required password change opens ModifyPassWordActivity and returns early, so no
				// UI message is sent for this login. Its result returns to onActivityResult as
				// MODIFY_PASSWARD.
				if(rep.isNeedChangPwd()){
					VUser user2 = new VUser();
					user2.setServiceUrl(serviceUrl);
					user2.setLogin_password(psw);
					user2.setUid(rep.getUser().getUid());
					Intent intent = new Intent(this,ModifyPassWordActivity.class);
					intent.putExtra("MODIFY_PASSWARD", (Parcelable) user2);
					startActivityForResult(intent, MODIFY_PASSWARD);
					if (progressDialog != null && !isFinishing()) {
						progressDialog.dismiss();
					}
					return;
				}
				// Outcomes map as follows: ok with a user gives LOGIN_SUCCESS, ok without one
				// gives LOGIN_FAIL_NODATA, not ok gives LOGIN_FAIL_BYACOOUT_OR_PASSWORD with the
				// returned user, and a null response gives LOGIN_FAIL.
				if (rep.isOk()) {
					if(rep.getUser() != null){
						VUser user3 = rep.getUser();
						message.what = LOGIN_SUCCESS;
						message.obj = user3;
						
						AdvHttpTask task2 = new AdvHttpTask();
						// Fetches the advert for the user. A null response, a failed response or
						// an empty image URL all store an empty advUrl, so autoLogin skips the
						// advert screen.
						AdvHttpTask.AdvHttpResponse response2 = task2.request(serviceUrl,user3.getUid());
						
						SharedPreferences pref = getSharedPreferences("volvo_prefence", MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();
						
						if(response2!=null){
							if(response2.isOk() && !TextUtils.isEmpty(response2.getImgUrl())){
								editor.putString("advUrl", response2.getImgUrl());
								advUrl = response2.getImgUrl();
							}
							else{
								advUrl = "";
								editor.putString("advUrl", advUrl);
							}
						}else{
							advUrl = "";
							editor.putString("advUrl", advUrl);
						}
						editor.commit();
						
					}else{
						message.what = LOGIN_FAIL_NODATA;
					}
					
				} else {
					message.obj = rep.getUser();
					message.what = LOGIN_FAIL_BYACOOUT_OR_PASSWORD;
				}
			} else {
				message.what = LOGIN_FAIL;
			}
			sendUiMessage(message);
			break;
		default:
			break;
		}
	}

	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
		case RELATION_MESSAGE:
			setResult(RESULT_OK);
			autoLogin();
			break;
		case START_LOGINING:
			// Dismissed by every later outcome except LOGIN_FAIL_BYACOOUT_OR_PASSWORD when no
			// error text exists, which also dismisses it first.
			progressDialog = new CustomProgressDialog(this, "登录中...", false);
			progressDialog.show();
			break;
		case LOGIN_FAIL: // 登录失败
			if (progressDialog != null && !isFinishing()) {
				progressDialog.dismiss();
			}
			// The negative button is handled in onClickListener; the positive button has no
			// handler there, so it only closes the dialog.
			new SDialogFragment.Builder(this)
					.setTitle(getString(R.string.lgout_title))
					.setMessage(getString(R.string.result_empy))
					.setNegativeButton(getString(R.string.change_school))
					.setPositiveButton(getString(R.string.reset_write))
					.show(getSupportFragmentManager(), null);
			break;
		case LOGIN_SUCCESS:
			if (progressDialog != null && !isFinishing()) {
				progressDialog.dismiss();
			}
			hideSoftInput(this);
			VUser user = (VUser) msg.obj;
			// The response user lacks the local password, server URL and code, so they are filled
			// in before caching.
			user.setLogin_password(psw);
			user.setServiceUrl(serviceUrl);
			user.setNumber(num);
			if (type != -1) {
				user.setType(type);
			}
			VCache.setCacheUser(this, user);
			VCache.cacheUserInfo(this, user, serviceUrl, num,psw);
			if(!TextUtils.isEmpty(user.getError())){
				SToast.makeText(this, user.getError(), Toast.LENGTH_SHORT).show();
			}

			ServiceInfoBean bean = new ServiceInfoBean();
			bean.setServiceUrl(serviceUrl);
			// The account is URL-decoded before storing; for example, "a%40b" is saved as "a@b".
			bean.setAccount(URLDecoder.decode(count));
			bean.setPassword(psw);
			bean.setRegister_code(num);
			bean.setCommany_name(schoolName);
			bean.setService_users(service_users);
			// Inserts a record for a new server URL; otherwise updates the existing one with the
			// fixed flag "N".
			boolean isExist = schoolDao.find(serviceUrl);
			if (!isExist) {
				schoolDao.addServiceInfo(bean);
			} else {
				schoolDao.update(serviceUrl, schoolName,
						URLDecoder.decode(count), psw, num, service_users, "N");
			}
			if (!CommonUtil.isServiceRunning(this, VNotifyService.class)) {
				startService(new Intent(this, VNotifyService.class));
			}
			cloudUser = VCache.getYunCacheUser(this);
			// 广播finish掉预登录页
			Intent intentBroad = new Intent();
			// Closes the pre-login screen now that login succeeded.
			intentBroad.setAction("com.brinovo.smargate.finishPre");
			sendBroadcast(intentBroad);
			// With a cached cloud user name, the RELATION step runs first, and navigation happens
			// later on RELATION_MESSAGE.
			if (cloudUser == null
					|| TextUtils.isEmpty(cloudUser.getUserName())) {
				// 登录成功,进入主页面
				setResult(RESULT_OK);
				autoLogin();
			} else {
				Message msgSend = Message.obtain();
				msgSend.obj = user;
				msgSend.what = RELATION;
				sendBackgroundMessage(msgSend);
			}
			break;
		case LOGIN_FAIL_BYACOOUT_OR_PASSWORD:
			if (progressDialog != null && !isFinishing()) {
				progressDialog.dismiss();
			}
			VUser user_error = (VUser) msg.obj;
			// With no error text, the progress dialog is dismissed and nothing else is shown.
			if(!TextUtils.isEmpty(user_error.getError())){
				new SDialogFragment.Builder(this)
				.setTitle(getString(R.string.lgout_title))
				.setMessage(user_error.getError())
				.setNegativeButton(getString(R.string.change_school))
				.setPositiveButton(getString(R.string.reset_write))
				.show(getSupportFragmentManager(), null);
			}
			break;
		case LOGIN_FAIL_NODATA:
			if (progressDialog != null && !isFinishing()) {
				progressDialog.dismiss();
			}
			SToast.makeText(getApplicationContext(), "登录成功，但是没有数据,请联系管理员", Toast.LENGTH_SHORT).show();;
			break;
		case REFLESH_IS_ALLOW:
			boolean isAllow = (Boolean) msg.obj;
			if(isAllow){
				btn_user_register.setVisibility(View.VISIBLE);
			}else{
				btn_user_register.setVisibility(View.GONE);
			}
			break;
		case REFLESH_NOT_IS_ALLOW:
			btn_user_register.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}
	/**
	 * Replaces the action bar with a custom title bar. The register button starts hidden until
	 * onCreate or the register check reveals it.
	 */
	private void intActionbarView(){
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		ViewGroup common_title_bar = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.common_title_bar, null);
		// 标题栏的左上角的图标
		iv_commontitle_left = (ImageView) common_title_bar.findViewById(R.id.iv_commontitle_left);
		iv_commontitle_left.setVisibility(View.GONE);
		
		// 标题栏的名称
		tv_commontitle_title = (TextView) common_title_bar.findViewById(R.id.tv_commontitle_center_title);
		tv_commontitle_title.setTextSize(20);
		tv_commontitle_title.setText("学员登录");
		tv_commontitle_title.setVisibility(View.VISIBLE);
		
		// 标题栏的后退按钮
		iv_commontitle_back = (ImageView) common_title_bar.findViewById(R.id.iv_commontitle_back);
		
		// 标题栏的注册按钮
		btn_user_register = (Button) common_title_bar.findViewById(R.id.btn_user_register);
		
		iv_commontitle_back.setVisibility(View.VISIBLE);
		btn_user_register.setVisibility(View.GONE);
		
		iv_commontitle_back.setOnClickListener(this);
		btn_user_register.setOnClickListener(this);
		getActionBar().setCustomView(common_title_bar);
	}

	@Override
	public void onClickListener(Fragment fragment, View view) {
		switch (view.getId()) {
		// The dialog's negative choice returns to server selection and closes this screen.
		case R.id.negative:
		    setResult(RESULT_OK);
			Intent intent = new Intent(this, LoginServiceActivity.class);
			startActivity(intent);
			finish();
			break;

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the field prevents a second unregister from failing.
		if (br != null) {
			this.unregisterReceiver(br);
			br = null;
		}
	}

	private class FinishByReceive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// When the finish action is sent as an ordered broadcast, this stops it from reaching
			// lower-priority receivers.
			abortBroadcast();
			LoginActivity.this.finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_commontitle_back:
			String app_id=VApplication.getApp_id();
			String default_id=getResources().getString(R.string.default_id);
			// With no app id, the literal "null", or the default id, the back button returns to
			// server selection with a "data" result. Otherwise it only closes this screen.
			if(TextUtils.isEmpty(app_id)||"null".equals(app_id)||default_id.equals(app_id)){
			     
				Intent intent_data=new Intent();
				intent_data.putExtra("data", "data");
				setResult(RESULT_OK,intent_data);
				//跳转到登录页面
			    Intent loginServiceIntent=new Intent(this,LoginServiceActivity.class);
			    startActivity(loginServiceIntent);
			}
            finish();
			break;
		case R.id.btn_user_register:
			Intent intent = new Intent(this, UserResgisterActivity.class);
			intent.putExtra("serviceurl", serviceUrl);
			intent.putExtra("num", num);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Opens the advert screen when login stored an advert URL, otherwise the main screen, and then
	 * finishes this activity.
	 */
	private void autoLogin(){
		if (!TextUtils.isEmpty(advUrl)) {
			Intent intent2 = new Intent(this,AdvActivity.class);
			startActivity(intent2);
		} else {
			Intent intent2 = new Intent(this,NavigationDrawerActivity.class);
			startActivity(intent2);
		}
		finish();
	}
	
}
