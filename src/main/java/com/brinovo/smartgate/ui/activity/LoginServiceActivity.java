/*
 * Resolves a service number or domain to a server address and hands that address to the guide
 * screen. The input comes from the account field, or from the APP_ID manifest value when it is
 * usable; in that case onCreate starts the lookup itself and hides the form. A tap on login posts
 * a code to handleBackgroundMessage, which runs the HTTP lookup and posts a result code to
 * handleUiMessage. On success the address is stored in preferences and SchoolDao, GuideActivity
 * opens and this screen finishes. A receiver registered in onCreate can also finish the screen,
 * and onDestroy unregisters it.
 */
package com.brinovo.smartgate.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.VApplication;
import com.brinovo.smartgate.dao.SchoolDao;
import com.brinovo.smartgate.entity.ServerMessage;
import com.brinovo.smartgate.entity.ServiceInfoBean;
import com.brinovo.smartgate.framework.common.base.BaseWorkerFragmentActivity;
import com.brinovo.smartgate.network.httptask.LoginServiceByDomainHttpTask;
import com.brinovo.smartgate.network.httptask.LoginServiceByDomainHttpTask.LoginServiceByDomainHttpResponse;
import com.brinovo.smartgate.network.httptask.LoginServiceHttpTask;
import com.brinovo.smartgate.network.httptask.LoginServiceHttpTask.LoginServiceHttpResponse;
import com.brinovo.smartgate.utils.STextUtils;
import com.brinovo.smartgate.widget.CustomProgressDialog;
import com.brinovo.smartgate.widget.SToast;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.utils.Log;

public class LoginServiceActivity extends BaseWorkerFragmentActivity 
		implements View.OnClickListener{
	
	/**
	 * Message codes shared by both handlers: LOGIN_SUCCESS and LOGIN_FAIL_NODATA act as background
	 * requests (lookup by number, lookup by domain) and also as UI outcomes, so values only need
	 * to be distinct within each handler.
	 */
	private static final int START_LOGINING = 0;
	private static final int LOGIN_SUCCESS = 1;
	private static final int LOGIN_FAIL_NODATA = 2;
	private static final int LOGIN_FAIL = 3;
	private static final int LOGIN_FAIL_OUTER_NET = 4;
	private static final int LOGIN_FAIL_NODATA_OUTER_NET = 5;
	private EditText editAccount;
	private TextView btn_login,not_service_num;
	private String app_id;
	/**
	 * True when the user must type a service number; false when APP_ID supplies it, which also
	 * hides the form and starts the lookup automatically.
	 */
	private boolean isDefault = true;
	private ImageView ic_clear;
	private CustomProgressDialog progressDialog;
	private SharedPreferences sp;
	private SchoolDao schoolDao;
	private FinishByReceive fr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginservice);
		schoolDao = new SchoolDao(this);
		sp = getSharedPreferences("volvo_prefence", Activity.MODE_PRIVATE);
		// Must run before findView, which reads isDefault to decide whether to click login
		// automatically.
		getPlateformInfo();
		findView();
		initRecieve();
	}
	
	/**
	 * Sets isDefault from the APP_ID meta-data: an empty value, one equal to R.string.default_id
	 * or the literal text "null" keeps typed-in mode, and so does any exception, such as the
	 * application having no meta-data bundle. The raw value is passed to VApplication even when it
	 * counts as default.
	 */
	private void getPlateformInfo(){
		try {
			ApplicationInfo appInfo = getPackageManager()
					.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			app_id = appInfo.metaData.getString("APP_ID");
			VApplication.setApp_id(app_id);
			String default_id = getResources().getString(R.string.default_id);
			if(TextUtils.isEmpty(app_id) || (default_id.equals(app_id)) ||("null".equals(app_id))){
				isDefault = true;
			}else{
				isDefault = false;
			}
		} catch (Exception e) {
			isDefault = true;
			e.printStackTrace();
		}
	}
	
	/**
	 * Listens for the finishPre action so another screen can close this one; the receiver is kept
	 * in fr so onDestroy can unregister it.
	 */
	private void initRecieve(){
		IntentFilter filter = new IntentFilter();
		fr = new FinishByReceive();
		filter.addAction("com.brinovo.smargate.finishPre");
		registerReceiver(fr, filter);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		//umeng统计
		MobclickAgent.onResume(this);		
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void findView() {
		editAccount = (EditText) findViewById(R.id.account);
		ic_clear = (ImageView) findViewById(R.id.ic_clear);
		btn_login = (TextView) findViewById(R.id.login);
		not_service_num = (TextView) findViewById(R.id.not_service_num);
		
		ScrollView scrollview = (ScrollView) findViewById(R.id.scroll);
		ic_clear.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		not_service_num.setOnClickListener(this);
		// The clear icon starts hidden; the text watcher shows it once the field has text.
		ic_clear.setVisibility(View.GONE);
		addTextChangedListen();
		// With an APP_ID there is nothing to type, so the lookup is triggered at once and the
		// scroll view holding the form is hidden.
		if(!isDefault){
			btn_login.performClick();
			scrollview.setVisibility(View.GONE);
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Non-default mode skips the input checks. Otherwise an empty field stops with a toast, an
		// all-digit entry goes to the number lookup and anything else to the domain lookup; for
		// example "1024" takes the number path and "abc" the domain path.
		case R.id.login:
			if(!isDefault){
				sendEmptyBackgroundMessage(LOGIN_SUCCESS);
			}else{
				if(TextUtils.isEmpty(editAccount.getText().toString())){
					SToast.makeText(getApplicationContext(), "请填写服务号", Toast.LENGTH_SHORT).show();
					return;
				}
				if(checkMatch()){
					sendEmptyBackgroundMessage(LOGIN_SUCCESS);
				}else {
					sendEmptyBackgroundMessage(LOGIN_FAIL_NODATA);
				}
			}			
			
			break;
		case R.id.ic_clear:
			editAccount.setText("");
			break;
		// Opens DiscoveryActivity flagged as having no service; a RESULT_OK reply is handled in
		// onActivityResult.
		case R.id.not_service_num:
			Intent it = new Intent(this,DiscoveryActivity.class);
			it.putExtra("noservice", "noservice");
			startActivityForResult(it, REQUESTDISCOVERYCODE);
			break;
		}	
	}
	private static final int REQUESTDISCOVERYCODE = 49;
	@Override
	protected void handleBackgroundMessage(Message msg) {
		// Posted before every request so the UI side can show the progress dialog while the
		// request below runs.
		sendEmptyUiMessage(START_LOGINING);
		switch (msg.what) {
		case LOGIN_SUCCESS:
		{	
			LoginServiceHttpTask task = new LoginServiceHttpTask();
			LoginServiceHttpResponse response;
			if (isDefault) {
				response = task.request(editAccount.getText().toString().trim());
			} else {
				// Drops the first three characters of APP_ID, so "abc123" is sent as "123"; APP_ID
				// needs at least three characters here.
				String id = app_id.substring(3, app_id.length());
				Log.d("app_id", id);
				response = task.request(id);
			}
			Message message = Message.obtain();
			if (response != null) {
				// 登录信息
				if (response.isOk()) {
					message.what = LOGIN_SUCCESS;
					message.obj = response.getUser();
				} else {
					message.what = LOGIN_FAIL_OUTER_NET;
				}
			} else {
				// A null response means no answer arrived, kept apart from a reply that is not ok;
				// both end in the same toast.
				message.what = LOGIN_FAIL_NODATA_OUTER_NET;
			}
			sendUiMessage(message);
		}
		break;
		case LOGIN_FAIL_NODATA:
		{
			LoginServiceByDomainHttpTask task = new LoginServiceByDomainHttpTask();
			LoginServiceByDomainHttpResponse response= task.request("http://"+editAccount.getText().toString().trim());
			Message message = Message.obtain();
			if(response != null){
				//登录信息
				if(response.isOk() ){
					message.what = LOGIN_SUCCESS;
					message.obj = response.getUser();
				}else{
					message.what = LOGIN_FAIL;
				}
			}else {
				// Here LOGIN_FAIL_NODATA is the UI outcome for a null response, not a new domain
				// request.
				message.what = LOGIN_FAIL_NODATA;
			}
			sendUiMessage(message);
		}	
		break;		
		}
		
	}

	@Override
	protected void handleUiMessage(Message msg) {
		switch(msg.what){
		case START_LOGINING:
			if(isDefault){
				// A new dialog is created for each attempt, and only in typed-in mode; each
				// dismiss below checks that flag and null.
				progressDialog = new CustomProgressDialog(this, "登录中...", false);
				progressDialog.show();
			}
			break;
		case LOGIN_SUCCESS:
			if (isDefault) {
				if (progressDialog != null && !isFinishing()) {
					progressDialog.dismiss();
				}
			}
		{
			  // Nothing is saved when the result or its server URL is missing, but finish still
			  // runs, so the screen closes either way.
			  ServerMessage result =(ServerMessage)msg.obj;
				if (!(result == null)) {
					if (!TextUtils.isEmpty(result.getServerURL())) {
						Editor editor = sp.edit();
						editor.putString("serviceurl",result.getServerURL());
						editor.putString("num", editAccount.getText().toString().trim());
						editor.commit();
						
						ServiceInfoBean bean = new ServiceInfoBean();
						bean.setServiceUrl(result.getServerURL());
						bean.setAccount("");
						bean.setRegister_code(editAccount.getText().toString().trim());
						bean.setCommany_name(result.getMessage());
						bean.setService_users(result.getService_users());
						
						// Services are keyed by server URL, so a repeated lookup of a known server
						// adds no second row; addServiceInfo returning -1 means the insert failed.
						boolean isExist = schoolDao.find(result.getServerURL());
						if (!isExist) {
							long id = schoolDao.addServiceInfo(bean);
							if (id == -1) {
								SToast.makeText(getApplicationContext(),"添加账号到数据库失败", Toast.LENGTH_SHORT).show();
							}
						}

						// Passes the server URL, service name, user count and typed number on to
						// GuideActivity.
						Intent intent = new Intent(this,GuideActivity.class);
						intent.putExtra("serviceurl",result.getServerURL());
						intent.putExtra("school",result.getMessage());
						intent.putExtra("service_users", result.getService_users());
						intent.putExtra("num", editAccount.getText().toString().trim());
						startActivityForResult(intent,REQUESTGUIDECODE);						
					}
				}
				finish();
			}
			break;
		// All four failure outcomes dismiss the dialog the same way and show the same
		// connection-error toast.
		case LOGIN_FAIL_NODATA:
			if (isDefault) {
				if (progressDialog != null && !isFinishing()) {
					progressDialog.dismiss();
				}
			}
			SToast.makeText(getApplicationContext(),"连接服务器失败，请联系管理员", Toast.LENGTH_SHORT).show();
			break;
		case LOGIN_FAIL_NODATA_OUTER_NET:
			if (isDefault) {
				if (progressDialog != null && !isFinishing()) {
					progressDialog.dismiss();
				}
			}
			SToast.makeText(getApplicationContext(),"连接服务器失败，请联系管理员", Toast.LENGTH_SHORT).show();
			break;
		case LOGIN_FAIL:
			if (isDefault) {
				if (progressDialog != null && !isFinishing()) {
					progressDialog.dismiss();
				}
			}
			SToast.makeText(getApplicationContext(),"连接服务器失败，请联系管理员", Toast.LENGTH_SHORT).show();
			break;
		case LOGIN_FAIL_OUTER_NET:
			if (isDefault) {
				if (progressDialog != null && !isFinishing()) {
					progressDialog.dismiss();
				}
			}
			SToast.makeText(getApplicationContext(),"连接服务器失败，请联系管理员", Toast.LENGTH_SHORT).show();
			break;
		}
		
	}
	 /**
     * EditText监听器
     */
    private void addTextChangedListen(){
    	// Only onTextChanged does work: it shows the clear icon while the field has text and hides
    	// it when the field is empty.
    	editAccount.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length() > 0){
					ic_clear.setVisibility(View.VISIBLE);
				}else{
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
    	
    }
    
    /**
     * Delegates to STextUtils.isNumber on the trimmed text; true sends the input to the
     * service-number lookup, false to the domain lookup.
     */
    private boolean checkMatch(){
    	boolean isNum = STextUtils.isNumber(editAccount.getText().toString()
						.trim());
    	return isNum;
    }
	protected static final int REQUESTGUIDECODE = 48;
   

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// This case has no break, so a discovery result also runs through the guide check below.
		case REQUESTDISCOVERYCODE:
			if (resultCode == Activity.RESULT_OK) {
				this.onBackPressed();
			}
		case REQUESTGUIDECODE:
			// A guide screen that returns OK without a non-empty "data" extra backs out of this
			// screen.
			if (resultCode == Activity.RESULT_OK) {
				if (data == null
						|| TextUtils.isEmpty(data.getStringExtra("data"))) {
					this.onBackPressed();
				}
			}
			break;
		}

	}	
	 /**
	  * Finishes the enclosing activity on any intent matching the filter set up in initRecieve.
	  */
	 private class FinishByReceive extends BroadcastReceiver{
			@Override
			public void onReceive(Context context, Intent intent) {
				LoginServiceActivity.this.finish();
			}		
		}
	  @Override
		protected void onDestroy() {
			// Cleared after unregistering so a second onDestroy pass does not unregister it again.
			if(fr != null){
				unregisterReceiver(fr);
				fr = null;
			}
			super.onDestroy();
		}
}
