/*
 * Signs a user in without a form, using an account, password, service value and return page passed
 * in the starting intent. An all-digit service value is first resolved to a server URL through
 * LoginServiceHttpTask, saved to preferences and SchoolDao, and used in place of the number; any
 * other value is taken as the server URL itself. onLoginClick records that URL and posts code 0,
 * whose handler runs LoginHttpTask and posts the outcome to handleUiMessage. Success caches the
 * user, updates the stored record, starts VNotifyService if needed and opens
 * NavigationDrawerActivity; each failure shows a toast, passes the return page to
 * VersionUtils.openApp and finishes.
 */
package com.brinovo.smartgate.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.brinovo.smartgate.GlobalParams;
import com.brinovo.smartgate.R;
import com.brinovo.smartgate.dao.SchoolDao;
import com.brinovo.smartgate.entity.SchoolManagment;
import com.brinovo.smartgate.entity.ServerMessage;
import com.brinovo.smartgate.entity.ServiceInfoBean;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.framework.common.base.BaseWorkerFragmentActivity;
import com.brinovo.smartgate.network.httptask.LoginHttpTask;
import com.brinovo.smartgate.network.httptask.LoginHttpTask.LoginHttpResponse;
import com.brinovo.smartgate.network.httptask.LoginServiceHttpTask;
import com.brinovo.smartgate.network.httptask.LoginServiceHttpTask.LoginServiceHttpResponse;
import com.brinovo.smartgate.service.VNotifyService;
import com.brinovo.smartgate.utils.VersionUtils;
import com.brinovo.smartgate.utils.CommonUtil;
import com.brinovo.smartgate.utils.VCache;
import com.brinovo.smartgate.widget.SToast;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class LoginThirdActivity extends BaseWorkerFragmentActivity {
	
	/**
	 * Code 0, posted by onLoginClick for the account login, is a literal outside this set and must
	 * stay distinct from these values.
	 */
	private static final int START_LOGINING = 2;
	private static final int LOGIN_SUCCESS = 3;
	private static final int LOGIN_FAIL = 4;
	private static final int LOGIN_FAIL_BYACOOUT_OR_PASSWORD = 5;
	private static final int LOGIN_FAIL_NODATA = 6;
	private static final int GETSERVICEURL = 7;
	private static final int GETSERVICEURL_FAILE = 8;
	/**
	 * numEnter starts as the passed service value and may be replaced by the resolved server URL;
	 * num keeps the value as passed, and both are written to the cache and the database.
	 */
	private String numEnter,pass_word,appPage,oldaccout,schoolName,num;
	/**
	 * Matches digits only; it also matches the empty string, which isNumber rejects before
	 * matching.
	 */
	private  final static Pattern NUMBER_PATTERN = Pattern.compile("^[0-9]*$");
	/**
	 * Account and password for the pending login; onLoginClick sets them before posting code 0,
	 * because the background handler reads them.
	 */
	private String count ="",psw="";
	private AlertDialog dlg;
	private SchoolDao schoolDao;
	private SharedPreferences sp;
	private int service_users;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.empy_fragment);
		sp = getSharedPreferences("volvo_prefence",Activity.MODE_PRIVATE);
		schoolDao = new SchoolDao(this);
		numEnter=getIntent().getStringExtra("num");
		num=numEnter;
		oldaccout=getIntent().getStringExtra("oldaccout");
		pass_word=getIntent().getStringExtra("password");
		schoolName=getIntent().getStringExtra("school");
		service_users = getIntent().getIntExtra("service_users",0);
		appPage=getIntent().getStringExtra("app_page");
		// A non-cancelable dialog with the custom progress layout stays up until an outcome
		// dismisses it; its window content is set after show so the dialog's own layout does not
		// replace it.
		dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		dlg.setCancelable(false);
		dlg.getWindow().setContentView(R.layout.custom_progressdialog);
		// An all-digit value is a service number and must be resolved first; anything else goes
		// straight to the account login as a server URL.
		if(isNumber(numEnter)){
			sendEmptyBackgroundMessage(START_LOGINING);
		}else{
			onLoginClick(oldaccout,pass_word);
		}
	}
	
	/**
	 * Needs a non-empty numEnter; otherwise nothing happens and the dialog stays up. The URL is
	 * added as a SchoolManagment row when SchoolDao.find does not know it, then saved under
	 * serviceurl in preferences and set in GlobalParams; the login is posted only if GlobalParams
	 * then reports a non-empty URL.
	 */
	public void onLoginClick(String account,String password) {
		count = account;
		psw=password;
		if (!TextUtils.isEmpty(numEnter)) {
			SchoolManagment school = new SchoolManagment();
			school.setServiceUrl(numEnter);
			school.setAccount("示例机构");
			school.setName(numEnter);
			boolean isExit = schoolDao.find(numEnter);
			if(!isExit){
				long accoutId = schoolDao.add(school);
				if(accoutId == -1){
					SToast.makeText(this, "添加账号到数据库失败", Toast.LENGTH_SHORT).show();
				}
			}
			
			Editor editor = sp.edit();
			editor.putString("serviceurl", numEnter);
			editor.commit();
			GlobalParams.getInstance().setServerURL(numEnter);
			String url = GlobalParams.getInstance().getServerURL();
			if (!TextUtils.isEmpty(url)) {
				sendEmptyBackgroundMessage(0);
			}
		}	
	}

	@Override
	protected void handleBackgroundMessage(Message msg) {
		switch (msg.what) {
		case 0:
			LoginHttpTask task = new LoginHttpTask();
			// The password is URL-decoded before sending, so "a%2Bb" is sent as "a+b".
			LoginHttpResponse response = task.request(this, URLDecoder.decode(psw.trim()), count, numEnter);

			Message message = Message.obtain();
			if (response == null) {
				message.what = LOGIN_FAIL;
			} else {
				if (response.isOk()) {
					if (response.getUser() != null) {
						message.what = LOGIN_SUCCESS;
						message.obj = response.getUser();
					} else {
						message.what = LOGIN_FAIL_NODATA;
					}

				} else {
					// On a reply that is not ok, the user object is still forwarded so its error
					// text can be shown.
					message.obj = response.getUser();
					message.what = LOGIN_FAIL_BYACOOUT_OR_PASSWORD;
				}
			}
			sendUiMessage(message);
			break;
		case START_LOGINING:
			LoginServiceHttpTask service_task = new LoginServiceHttpTask();
			// Resolves the digit service number to a server description; a null response and a
			// reply that is not ok both become GETSERVICEURL_FAILE.
			LoginServiceHttpResponse respons_service = service_task.request(numEnter);
			if(respons_service != null){
				if(respons_service.isOk()){
					Message message_service = Message.obtain();
					ServerMessage mes = respons_service.getUser();
					message_service.what=GETSERVICEURL;
					message_service.obj=mes;
					sendUiMessage(message_service);
				}else{
					sendEmptyUiMessage(GETSERVICEURL_FAILE);
				}
			}else{
				sendEmptyUiMessage(GETSERVICEURL_FAILE);
			}
			break;
		}
	}

	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
		case LOGIN_SUCCESS:
			if(dlg!=null){
				dlg.dismiss();
			}
			VUser result = (VUser) msg.obj;
			if (result == null) {
				VersionUtils.openApp(this,appPage);
				SToast.makeText(this,
						R.string.login_failure,
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				// Earlier user data is cleared before the error check, so a reply that carries an
				// error also leaves the cache empty.
				VCache.cleanUserInfo(this);
				if(TextUtils.isEmpty(result.getError())){
					// Stamps the user with the server URL it logged in against before caching it.
					result.setServiceUrl(numEnter);

					SToast.makeText(this,
							R.string.login_success,
							Toast.LENGTH_SHORT).show();
					
					   VCache.setCacheUser(this, result);
					   // The cache receives the decoded password, while schoolDao.update below
					   // receives psw as passed.
					   VCache.cacheUserInfo(this, result, numEnter, num, URLDecoder.decode(psw));
					   boolean update = schoolDao.update(numEnter, schoolName, count, psw,num,service_users,"N");
				    	if(!update){
				    		Toast.makeText(this, "更新学院信息到数据库失败", Toast.LENGTH_SHORT).show();
				    	}
					   // Starts VNotifyService only when CommonUtil reports that it is not already
					   // running.
					   if (!CommonUtil.isServiceRunning(this, VNotifyService.class)) {
						    startService(new Intent(this, VNotifyService.class));
						}
					   
					   Intent intent = new Intent(this,NavigationDrawerActivity.class);
					   startActivity(intent);
					finish();

				}else{
					VersionUtils.openApp(this,appPage);
					VCache.cleanUserInfo(this);
					SToast.makeText(this,
							result.getError(),
							Toast.LENGTH_SHORT).show();
					finish();
				}
				
			}
			break;
		case LOGIN_FAIL_NODATA:
		case LOGIN_FAIL:
			if(dlg!=null){
				dlg.dismiss();
			}
			SToast.makeText(this,
					R.string.login_failure,
					Toast.LENGTH_SHORT).show();
			VersionUtils.openApp(this,appPage);
			VCache.cleanUserInfo(this);
			finish();
			break;
		case LOGIN_FAIL_BYACOOUT_OR_PASSWORD:
			if(dlg!=null){
				dlg.dismiss();
			}
			// Shows the server's error text when the reply carried one, otherwise the generic
			// failure string.
			VUser user = (VUser) msg.obj;
			VersionUtils.openApp(this,appPage);
			if(user != null && !TextUtils.isEmpty(user.getError())){
				SToast.makeText(this,user.getError(), Toast.LENGTH_SHORT).show();
			}else{
				SToast.makeText(this,
						R.string.login_failure,
						Toast.LENGTH_SHORT).show();
			}
    	    finish();
			break;
			
		case GETSERVICEURL:
			ServerMessage result_service = (ServerMessage)msg.obj;
			if(result_service != null){
				// Saves the resolved server URL and the original number, and stores the service
				// once per server URL, as LoginServiceActivity does.
				if(!TextUtils.isEmpty(result_service.getServerURL())){
					Editor editor = sp.edit();
					editor.putString("serviceurl",result_service.getServerURL());
					editor.putString("num", numEnter);
					editor.commit();
					
					ServiceInfoBean bean = new ServiceInfoBean();
					bean.setServiceUrl(result_service.getServerURL());
					bean.setAccount("");
					bean.setRegister_code(numEnter);
					bean.setCommany_name(result_service.getMessage());
					bean.setService_users(result_service.getService_users());
					
					boolean isExist = schoolDao.find(result_service.getServerURL());
					if (!isExist) {
						long id = schoolDao.addServiceInfo(bean);
						if (id == -1) {
							SToast.makeText(getApplicationContext(),"添加账号到数据库失败", Toast.LENGTH_SHORT).show();
						}
					}					
				}
				// The resolved URL replaces the number for the rest of the login; an empty or
				// missing URL ends in failure instead of calling onLoginClick.
				numEnter = result_service.getServerURL();
				if(!TextUtils.isEmpty(numEnter)){
					onLoginClick(oldaccout,pass_word);
				}else {
					SToast.makeText(this,
							R.string.login_failure,
							Toast.LENGTH_SHORT).show();
					VersionUtils.openApp(this,appPage);
					VCache.cleanUserInfo(this);
					finish();
				}
			} else {
				// A reply without a server description goes to the same failure path as a failed
				// lookup.
				sendEmptyUiMessage(GETSERVICEURL_FAILE);
			}
			break;
		case GETSERVICEURL_FAILE:
			SToast.makeText(this,
					R.string.login_failure,
					Toast.LENGTH_SHORT).show();
			VersionUtils.openApp(this,appPage);
			VCache.cleanUserInfo(this);
			finish();
			break;
		}

	}
	/**
	 * Null or empty input gives false; otherwise the result is true only when every character is a
	 * digit from 0 to 9, e.g. "2048" gives true and "20a8" gives false.
	 */
	public static boolean isNumber(String Number){
		boolean isNum;
		if(TextUtils.isEmpty(Number)){
			isNum=false;
		}else {
			Matcher match = NUMBER_PATTERN.matcher(Number);
			isNum = match.matches();
		}
		return isNum;	
	}

}
