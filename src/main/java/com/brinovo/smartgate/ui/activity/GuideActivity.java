/*
 * Fetches intro images from the server named in the launching intent and shows them in a
 * CutScenesFragment, or falls back to a layout whose open button leads to LoginActivity. onCreate
 * queues background message 8. handleBackgroundMessage performs the HTTP request and posts a
 * result code 200 ms later to handleUiMessage, which picks the screen.
 */
package com.brinovo.smartgate.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.entity.HomePageBean;
import com.brinovo.smartgate.entity.PhotoMessage;
import com.brinovo.smartgate.framework.common.base.BaseWorkerFragmentActivity;
import com.brinovo.smartgate.network.httptask.GetCutScenesDataHttpTask;
import com.brinovo.smartgate.ui.fragment.CutScenesFragment;

import java.util.ArrayList;
import java.util.List;

// 引导页，获取关键数据
public class GuideActivity extends BaseWorkerFragmentActivity implements
		View.OnClickListener {

	private CutScenesFragment cutScenesFragment;
	private String serviceUrl;
	private String schoolName ;
	private String num ;
	private static final int GET_DATA_SUCCESS = 1;
	private static final int START_LOGINING = 3;
	private static final int GET_DATA_FAIL = 4;
	private static final int GET_DATA_FAIL_NODATA = 5;
	private static final int REQUESTLOGINCODE = 2;
	private int type;
	private int service_users;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(1); // Must request the no title window feature
		serviceUrl = getIntent().getStringExtra("serviceurl");
		type = getIntent().getIntExtra("type", -1);
		service_users = getIntent().getIntExtra("service_users",0);
		num = getIntent().getStringExtra("num");
		schoolName = getIntent().getStringExtra("school");
		// serviceurl is required: a missing or empty value throws before any request is queued.
		if (TextUtils.isEmpty(serviceUrl)) {
			throw new NullPointerException();
		}
		sendEmptyBackgroundMessage(8);
	}

	@Override
	protected void handleBackgroundMessage(Message msg) {
		// START_LOGINING is posted for every background message, but handleUiMessage has no case
		// for it, so it changes nothing on screen.
		sendEmptyUiMessage(START_LOGINING);
		GetCutScenesDataHttpTask task = new GetCutScenesDataHttpTask();
		Message message;
		GetCutScenesDataHttpTask.GetCutScenesDataHttpResponse response;
		switch (msg.what) {
		case 8:
			response = task.request(serviceUrl);
			message = Message.obtain();
			// A null response gives GET_DATA_FAIL_NODATA, an OK response with a user gives
			// GET_DATA_SUCCESS carrying that HomePageBean, and anything else gives GET_DATA_FAIL.
			if (response != null) {
				if (response.isOk() && response.getUser() != null) {
					message.what = GET_DATA_SUCCESS;
					message.obj = response.getUser();
				}else{
					message.what = GET_DATA_FAIL;
				}
			}else{
				message.what = GET_DATA_FAIL_NODATA;
			}
			sendUiMessageDelayed(message, 200);
			break;
		default:
			break;
		}
	}

	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
		case GET_DATA_SUCCESS:
			HomePageBean home = (HomePageBean) msg.obj;
			List<PhotoMessage> result = home.getPhotoList();
			// A null or empty photo list falls back to the same guide layout as the failure codes.
			if(result!=null && result.size()>0){
				ArrayList<Uri> uris = new ArrayList<Uri>();
				for (PhotoMessage cutScenes : result) {
					Uri uri = Uri.parse(cutScenes.getPhotoUrl());
					uris.add(uri);
				}
				if (uris.size() > 0) {
					FragmentManager fm = getSupportFragmentManager();
					// The fragment is added only when the content container is empty, so a second
					// success result does not stack another one.
					if (fm.findFragmentById(android.R.id.content) == null) {
						// The fragment gets the image URIs plus every extra read in onCreate,
						// including type, which the open button does not pass on.
						cutScenesFragment = CutScenesFragment.newInstance(uris,
								serviceUrl,type,service_users,num,schoolName);
						fm.beginTransaction()
								.add(android.R.id.content, cutScenesFragment)
								.commit();
					}
				}
			}else{
				setContentView(R.layout.activity_guide);
				findViewById(R.id.open).setOnClickListener(this);
			}
			break;
		case GET_DATA_FAIL:
			setContentView(R.layout.activity_guide);
			findViewById(R.id.open).setOnClickListener(this);
			break;
		case GET_DATA_FAIL_NODATA:
			setContentView(R.layout.activity_guide);
			findViewById(R.id.open).setOnClickListener(this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.open:// 开始使用
			// Forwards server URL, school, service_users and num to login, then finishes so the
			// guide leaves the back stack.
			intent = new Intent(this, LoginActivity.class);
			intent.putExtra("serviceurl", serviceUrl);
			intent.putExtra("school", schoolName);
			intent.putExtra("service_users", service_users);
			intent.putExtra("num", num);
			startActivityForResult(intent, REQUESTLOGINCODE);
			finish();
			break;
		default:
			break;
		}
	}
}
