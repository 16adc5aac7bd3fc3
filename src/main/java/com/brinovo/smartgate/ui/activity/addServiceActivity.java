/*
 * Lets the user add a server entry by typing either a register code or a domain, then asks the
 * server about it and stores the answer locally. onClick rejects input that matches a register
 * code in the list passed in under the "add" extra or one already known to SchoolDao. Otherwise it
 * posts LOGINSERVICE for all-digit input or LOGINSERVICEBYDOMAIN for anything else.
 * handleBackgroundMessage runs the matching HTTP task and turns the response into a LOGIN_SUCCESS,
 * LOGIN_FAIL or LOGIN_FAIL_NODATA UI message. handleUiMessage then closes the loading dialog,
 * re-enables the login button and, on success, saves the server URL and a new ServiceInfoBean
 * before leaving the screen.
 */
package com.brinovo.smartgate.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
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
import com.brinovo.smartgate.dao.SchoolDao;
import com.brinovo.smartgate.entity.ServerMessage;
import com.brinovo.smartgate.entity.ServiceInfoBean;
import com.brinovo.smartgate.framework.common.base.BaseWorkerFragmentActivity;
import com.brinovo.smartgate.network.httptask.LoginServiceByDomainHttpTask;
import com.brinovo.smartgate.network.httptask.LoginServiceHttpTask;
import com.brinovo.smartgate.utils.STextUtils;
import com.brinovo.smartgate.widget.LoadingDialog;
import com.brinovo.smartgate.widget.SToast;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

@SuppressLint("NewApi")
public class addServiceActivity extends BaseWorkerFragmentActivity implements
		View.OnClickListener {
	private ImageView iv_search, iv_back, iv_edit;
	// 开始登陆
	private static final int START_LOGINING = 2;
	// 登录服务返回成功
	private static final int LOGIN_SUCCESS = 3;
	// 登录服务返回失败
	private static final int LOGIN_FAIL = 4;
	// 登录服务没有网络
	private static final int LOGIN_FAIL_NODATA = 5;
	private TextView tv_classname;
	private EditText editAccount;
	private Button btn_login;
	private ImageView ic_clear;
	private ImageView iv_commontitle_back,
			iv_commontitle_left;
	private TextView tv_commontitle_title;

	/**
	 * Background-message codes picked by onClick: 0 sends the trimmed text as a register code, 1
	 * sends it as a domain. They are handled only by handleBackgroundMessage, so they do not clash
	 * with the UI codes 2 to 5.
	 */
	private static final int LOGINSERVICE = 0;
	private static final int LOGINSERVICEBYDOMAIN = 1;

	/**
	 * Services the caller already has, read from the "add" extra; onClick tolerates null or an
	 * empty list and then skips this duplicate check.
	 */
	private List<ServiceInfoBean> listService;
	private SharedPreferences sp;
	private SchoolDao schoolDao;

	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addservice);
		this.intActionbarView();
		// Called after intActionbarView so that the custom title bar exists before the content
		// views are wired up.
		this.listService = this.getIntent().getParcelableArrayListExtra("add");
		schoolDao = new SchoolDao(addServiceActivity.this);
		sp = getSharedPreferences("volvo_prefence", Context.MODE_PRIVATE);
		findView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void findView() {
		editAccount = (EditText) findViewById(R.id.account);
		ic_clear = (ImageView) findViewById(R.id.ic_clear);
		btn_login = (Button) findViewById(R.id.login);
		ic_clear.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		// Starts hidden because the field begins empty; the text watcher shows the icon once any
		// character is typed.
		ic_clear.setVisibility(View.GONE);
		addTextChangedListen();
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_edit = (ImageView) findViewById(R.id.iv_edit);
		iv_edit.setVisibility(View.GONE);
		iv_search.setVisibility(View.GONE);
		iv_back.setOnClickListener(this);
		tv_classname = (TextView) findViewById(R.id.tv_classname);
		tv_classname.setText("添加服务");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			// Blank or whitespace-only input does nothing, with no toast.
			if (!TextUtils.isEmpty(editAccount.getText().toString().trim())) {
				if (null != listService && listService.size() > 0) {
					// Register codes are compared trimmed and ignoring case, so typing " ab12 "
					// counts as a duplicate of a stored "AB12".
					for (ServiceInfoBean tempService : listService) {
						String tempserviceaccout = tempService
								.getRegister_code();
						if (!TextUtils.isEmpty(tempserviceaccout)
								&& tempserviceaccout.trim().equalsIgnoreCase(
										editAccount.getText().toString().trim())) {
							SToast.makeText(getApplicationContext(), "已经存在",
									Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}
				// Both branches first ask SchoolDao.findByNum whether the trimmed text is already
				// stored; only the message code differs, so digit-only text takes the
				// register-code request and everything else takes the domain request.
				if (checkMatch()) {
					boolean b = schoolDao.findByNum(editAccount.getText()
							.toString().trim());
					if (!b) {
						// The request itself happens in handleBackgroundMessage, not in this click
						// handler.
						sendEmptyBackgroundMessage(LOGINSERVICE);
					} else {
						SToast.makeText(this, "已经存在", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					boolean b = schoolDao.findByNum(editAccount.getText()
							.toString().trim());
					if (!b) {
						sendEmptyBackgroundMessage(LOGINSERVICEBYDOMAIN);
					} else {
						SToast.makeText(this, "已经存在", Toast.LENGTH_SHORT)
								.show();
					}

				}
			}
			break;
		case R.id.ic_clear:
			editAccount.setText("");
			break;
		case R.id.iv_commontitle_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	private void addTextChangedListen() {
		editAccount.addTextChangedListener(new TextWatcher() {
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
	}

	@Override
	protected void handleBackgroundMessage(Message msg) {
		// Every background message, whatever its code, first asks the UI side to show the loading
		// dialog.
		sendEmptyUiMessage(START_LOGINING);
		switch (msg.what) {
		case LOGINSERVICE:
			// The button stays unclickable until one of the three result cases in handleUiMessage
			// makes it clickable again.
			btn_login.setClickable(false);
			LoginServiceHttpTask loginservice = new LoginServiceHttpTask();
			LoginServiceHttpTask.LoginServiceHttpResponse response = loginservice
					.request(editAccount.getText().toString().trim());
			Message message = Message.obtain();
			// A null response is reported as no reply from the network, while a response that is
			// not ok is reported as a plain failure.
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
		case LOGINSERVICEBYDOMAIN:
			btn_login.setClickable(false);
			LoginServiceByDomainHttpTask loginservicebydomain = new LoginServiceByDomainHttpTask();
			LoginServiceByDomainHttpTask.LoginServiceByDomainHttpResponse loginservicebydomainResponse = loginservicebydomain
					.request("http://" + editAccount.getText().toString().trim());
			Message loginservicebydomainmessage = Message.obtain();
			if (loginservicebydomainResponse != null) {
				if (loginservicebydomainResponse.isOk()) {
					loginservicebydomainmessage.what = LOGIN_SUCCESS;
					loginservicebydomainmessage.obj = loginservicebydomainResponse
							.getUser();
				} else {
					loginservicebydomainmessage.what = LOGIN_FAIL;
				}
			} else {
				loginservicebydomainmessage.what = LOGIN_FAIL_NODATA;
			}
			sendUiMessage(loginservicebydomainmessage);
			break;

		default:
			break;
		}
	}

	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
		case START_LOGINING:
			LoadingDialog.show("添加服务中...", this.getSupportFragmentManager());
			break;
		case LOGIN_SUCCESS:
			LoadingDialog.hide(this.getSupportFragmentManager());
			btn_login.setClickable(true);
			// The success message carries the response's user object, which this case relies on
			// being a ServerMessage.
			ServerMessage result = (ServerMessage) msg.obj;
			// If the reply has an empty server URL, nothing is saved and the screen stays open,
			// with no toast.
			if (!TextUtils.isEmpty(result.getServerURL())) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("serviceurl", result.getServerURL());
				editor.putString("num", editAccount.getText().toString().trim());
				// commit writes the preferences at once; "serviceurl" and "num" hold the latest
				// added server and its code.
				editor.commit();
				ServiceInfoBean serviceInfoBean = new ServiceInfoBean();
				serviceInfoBean.setServiceUrl(result.getServerURL());
				serviceInfoBean.setAccount("");
				serviceInfoBean.setRegister_code(editAccount.getText()
						.toString().trim());
				serviceInfoBean.setCommany_name(result.getMessage());
				serviceInfoBean.setService_users(result.getService_users());// 添加学校的用户列表
				serviceInfoBean.setIsRelate2User("N");
				serviceInfoBean.setIsFromService("true");
				// Checks again by server URL, because a different code or domain can point to a
				// server already stored; the screen closes either way.
				boolean isExist = schoolDao.find(result.getServerURL());
				if (!isExist) {
					schoolDao.addServiceInfo(serviceInfoBean);
				} else {
					SToast.makeText(getApplicationContext(),
							"你添加的账号已经存在", Toast.LENGTH_SHORT).show();
				}

				onBackPressed();
			}
			break;
		case LOGIN_FAIL:
			LoadingDialog.hide(this.getSupportFragmentManager());
			btn_login.setClickable(true);
			SToast.makeText(getApplicationContext(), "添加失败",
					Toast.LENGTH_SHORT).show();
			break;

		case LOGIN_FAIL_NODATA:
			LoadingDialog.hide(this.getSupportFragmentManager());
			btn_login.setClickable(true);
			SToast.makeText(getApplicationContext(), "网络没响应",
					Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * 启用自定义标题栏
	 */
	private void intActionbarView() {
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		LayoutInflater mInflaterInflater = LayoutInflater.from(this);
		// The title bar is inflated without a parent and set as the action bar's custom view. Only
		// the back arrow and the title are shown, and the back arrow's clicks go to the
		// iv_commontitle_back case in onClick.
		ViewGroup v = (ViewGroup) mInflaterInflater.inflate(
				R.layout.common_title_bar, null);
		iv_commontitle_left = (ImageView) v
				.findViewById(R.id.iv_commontitle_left);
		iv_commontitle_left.setVisibility(View.GONE);
		tv_commontitle_title = (TextView) v
				.findViewById(R.id.tv_commontitle_leftbacktitle);
		tv_commontitle_title.setText("添加服务");
		tv_commontitle_title.setVisibility(View.VISIBLE);
		iv_commontitle_back = (ImageView) v
				.findViewById(R.id.iv_commontitle_back);
		iv_commontitle_back.setVisibility(View.VISIBLE);
		iv_commontitle_back.setOnClickListener(this);
		getActionBar().setCustomView(v);
	}

	/**
	 * 页面暂停处理
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 检测输入是否为数字
	 */
	private boolean checkMatch() {
		boolean isNum = STextUtils.isNumber(editAccount.getText().toString()
				.trim());
		return isNum;
	}
}
