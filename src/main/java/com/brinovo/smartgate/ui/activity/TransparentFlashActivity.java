/*
 * Decides on launch where the app goes next, from saved login preferences and the extras of the
 * launching intent. onCreate installs the crash handler, starts the update and cloud services and
 * records the platform app id, then branches. It auto-logs in, forwards to a login screen, or,
 * when a "thirdNum" extra is present, looks up a server on the background worker. That lookup
 * posts a result code to handleUiMessage, which opens the guide screen or reports failure. Each
 * branch that starts another activity finishes this one.
 */
package com.brinovo.smartgate.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.brinovo.smartgate.GlobalParams;
import com.brinovo.smartgate.R;
import com.brinovo.smartgate.VApplication;
import com.brinovo.smartgate.dao.SchoolDao;
import com.brinovo.smartgate.entity.ServerMessage;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.framework.common.base.BaseWorkerFragmentActivity;
import com.brinovo.smartgate.network.httptask.LoginServiceHttpTask;
import com.brinovo.smartgate.service.CheckUpdateService;
import com.brinovo.smartgate.service.CloudService;
import com.brinovo.smartgate.service.VNotifyService;
import com.brinovo.smartgate.utils.VersionUtils;
import com.brinovo.smartgate.utils.CommonUtil;
import com.brinovo.smartgate.CrashHandler;
import com.brinovo.smartgate.utils.STextUtils;
import com.brinovo.smartgate.utils.VCache;
import com.brinovo.smartgate.widget.SToast;

import java.net.URLEncoder;

/*
 * 透明启动页
 */
public class TransparentFlashActivity extends BaseWorkerFragmentActivity {

	/**
	 * These six fields are filled from the launching intent's extras in onCreate.
	 */
	private String oldaccout;
	private String pass_word;
	private SchoolDao schoolDao;
	private String numEnter;
	private String appName;
	private String appPage;
	/**
	 * Holds the stored password after AirDecode and trimming; stays "" when none is stored, so the
	 * match at the auto-login check fails because pass_word is already known to be non-empty
	 * there.
	 */
	private String token_pwd = "";
	private VUser user = null;
	private String url = "";
	private String fromThird;
	/**
	 * GETSERVICENUM is handled on the background worker; the three LOGIN_ codes are handled on the
	 * UI thread.
	 */
	private static final int GETSERVICENUM = 3;
	private static final int LOGIN_SUCCESS = 4;
	private static final int LOGIN_FAIL = 5;
	private static final int LOGIN_FAIL_NODATA = 6;
	private boolean stateAuto_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installed first so exceptions thrown by the later startup steps reach the crash handler.
		Thread.setDefaultUncaughtExceptionHandler(CrashHandler
				.getInstance(getApplication()));
		setContentView(R.layout.transparentflashactivity);
		SharedPreferences pref = getSharedPreferences("volvo_prefence",MODE_PRIVATE);
		// 开启版本更新服务
		checkUpdate();
		// 开启本地服务
		if (!CommonUtil.isServiceRunning(TransparentFlashActivity.this,CloudService.class)) {
			Intent it = new Intent(TransparentFlashActivity.this,
					CloudService.class);
			startService(it);
		}
		user = VCache.getCacheUser(this);
		String token = pref.getString("login_auto_token", "");
		String SERVICEURL = pref.getString("serviceURL", "");
		String token_password = pref.getString("user_login_password", "");
		// Defaults to true, so auto-login is on until the preference is saved as false.
		stateAuto_login = pref.getBoolean("stateauto_login", true);

		url = SERVICEURL;
		if (!TextUtils.isEmpty(token_password)) {
			token_pwd = STextUtils.AirDecode(token_password).trim();
		}

		numEnter = getIntent().getStringExtra("num");
		oldaccout = getIntent().getStringExtra("oldaccout");
		pass_word = getIntent().getStringExtra("password");
		appName = getIntent().getStringExtra("app_name");
		appPage = getIntent().getStringExtra("app_page");
		fromThird = getIntent().getStringExtra("thirdNum");

		// 获取平台APPID
		getPlateformInfo();

		// Set before branching so the app name and page are stored in GlobalParams whichever
		// screen opens next.
		GlobalParams.app_Name = appName;
		GlobalParams.app_Page = appPage;
		// 判断通过再次登进入手机
		if (!TextUtils.isEmpty(fromThird)) {
			sendEmptyBackgroundMessage(GETSERVICENUM);
		} else {
			// 判断通过其他应用进入手机
			if (!TextUtils.isEmpty(numEnter) && !TextUtils.isEmpty(oldaccout)&& !TextUtils.isEmpty(pass_word)) {
				// Auto-login only when all three match the saved values: oldaccout equals the
				// saved token, the password equals the decoded stored password, and num equals the
				// saved "user_num"; one mismatch sends the user to LoginThirdActivity.
				if (token.equals(oldaccout) && pass_word.equals(token_pwd)
						&& numEnter.equals(pref.getString("user_num", ""))) {
					 autoLogin(pref);
				} else {
					// The plain password is AirEncoded and then URL-encoded, and that form is what
					// LoginThirdActivity receives; numEnter is sent both as "serviceurl" and as
					// "num".
					String passWord = STextUtils.AirEncode(pass_word);
					pass_word = URLEncoder.encode(passWord).trim();
					schoolDao = new SchoolDao(this);
					Intent intent = new Intent(TransparentFlashActivity.this,
							LoginThirdActivity.class);
					intent.putExtra("serviceurl", numEnter);
					intent.putExtra("oldaccout", oldaccout);
					intent.putExtra("password", pass_word);
					intent.putExtra("num", numEnter);
					intent.putExtra("app_page", appPage);
					startActivity(intent);
					finish();
				}
			} else {
				// 判断是否登陆过程序
				if (TextUtils.isEmpty(token) || TextUtils.isEmpty(SERVICEURL) || !stateAuto_login) {
					Intent intent = new Intent(TransparentFlashActivity.this,
							LoginServiceActivity.class);
					startActivity(intent);
					finish();
				} else {
					if(TextUtils.isEmpty(appPage)){
						autoLogin(pref);
					}else{
						// A non-empty app_page skips auto-login and takes the failure path, which
						// shows a toast and opens the app named by appPage.
						Message message = Message.obtain();
						message.what = LOGIN_FAIL;
						sendUiMessage(message);
					}
				}
			}
		}
	}

	private void getPlateformInfo() {
		try {
			// 获取APP的AppId
			ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA);
			// Reads the "APP_ID" manifest meta-data; any exception is printed and the app id is
			// then not set.
			String app_id = appInfo.metaData.getString("APP_ID");
			VApplication.setApp_id(app_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void handleBackgroundMessage(Message msg) {
		switch (msg.what) {
		case GETSERVICENUM:
			LoginServiceHttpTask tast = new LoginServiceHttpTask();
			// Runs off the UI thread; a null response maps to LOGIN_FAIL_NODATA, a response that
			// is not ok maps to LOGIN_FAIL.
			LoginServiceHttpTask.LoginServiceHttpResponse response = tast.request(fromThird);
			Message message = Message.obtain();
			if (response != null) {
				if (response.isOk()) {
					message.what = LOGIN_SUCCESS;
					message.obj = response.getUser();
				} else {
					message.what = LOGIN_FAIL;
				}
			} else {
				message.what = LOGIN_FAIL_NODATA;
			}
			sendUiMessage(message);
			break;
		}

	}

	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
		case LOGIN_SUCCESS:
			ServerMessage result = (ServerMessage) msg.obj;
			// 获取服务
			if (result != null
					&& !TextUtils.isEmpty(result.getServerURL())) {
				Intent intent = new Intent(TransparentFlashActivity.this,
						GuideActivity.class);
				intent.putExtra("serviceurl", result.getServerURL());
				intent.putExtra("school", result.getMessage());
				intent.putExtra("service_users", result.getService_users());
				intent.putExtra("num", fromThird);
				intent.putExtra("type", result.getService_type());
				startActivity(intent);
				finish();
			}

			break;
		case LOGIN_FAIL_NODATA:
		// Both failure codes get the same handling.
		case LOGIN_FAIL:
			SToast.makeText(TransparentFlashActivity.this,
					R.string.login_failure, Toast.LENGTH_SHORT).show();
			VersionUtils.openApp(TransparentFlashActivity.this,
					appPage);
			finish();
			break;
		}
	}

	/*
	 * 检查更新
	 */
	private void checkUpdate() {
		Intent intent = new Intent(this, CheckUpdateService.class);
		startService(intent);
	}

	private void autoLogin(SharedPreferences pref){
		//从缓存中获取广告地址
		String advUrl = pref.getString("advUrl", "");
		Intent intent;
		// Start the notification service only if it is not already running.
		if (!CommonUtil.isServiceRunning(this, VNotifyService.class)) {
			startService(new Intent(this, VNotifyService.class));
		}
		if (!TextUtils.isEmpty(advUrl)) {
			intent = new Intent(TransparentFlashActivity.this,AdvActivity.class);
		} else {
			intent = new Intent(TransparentFlashActivity.this,NavigationDrawerActivity.class);
		}
		startActivity(intent);
		finish();
	}
	
}
