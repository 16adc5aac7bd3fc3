/*
 * Shows a promotional image for a few seconds and then opens the home screen. On create it reads
 * the stored image name from preferences and builds a per-user cache path. With a network it hands
 * a fetch to the worker thread; otherwise it shows the cached file if one exists, or goes straight
 * home. The worker stores the fetched URL in preferences and posts a UI message. On success the
 * image loader downloads into the cache path and calls imageLoaded, which starts the countdown.
 * Failure, the countdown reaching 100, or a tap all end in enterHome.
 */
package com.brinovo.smartgate.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.framework.common.base.BaseWorkerFragmentActivity;
import com.brinovo.smartgate.imagedownload.utils.AsyncImageLoader;
import com.brinovo.smartgate.imagedownload.utils.NetWorkUtil;
import com.brinovo.smartgate.imagedownload.utils.SDCardUtil;
import com.brinovo.smartgate.network.httptask.AdvHttpTask;
import com.brinovo.smartgate.utils.VCache;
import com.brinovo.smartgate.view.circleProgressView;
import com.brinovo.smartgate.widget.CustomProgressDialog;

import java.io.File;

/**
 * 推广广告界面
 */
public class AdvActivity extends  BaseWorkerFragmentActivity implements AsyncImageLoader.ImageCallback, View.OnClickListener{

	private ImageView adview;
	private circleProgressView time_progress;
	private SharedPreferences pref;
	private static final int GET_DATA_SUCCESS = 1;
	private static final int START_LOGINING = 3;
	private static final int GET_DATA_FAIL = 4;
	private static final int GET_DATA_FAIL_NODATA = 5;
	private VUser user;
	private String advUrl = "";
	private String savePath;
	private CustomProgressDialog progressDialog;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.activity_adv);
	    initView();
	    user  = VCache.getCacheUser(AdvActivity.this);
	    pref = getSharedPreferences("volvo_prefence", MODE_PRIVATE);
	    advUrl = pref.getString("advUrl", "");
	    // A null uid falls back to the visitor folder; the file name is the value stored by the
	    // last background fetch.
	    savePath = SDCardUtil.CACHE_FOLDER + (user.getUid() == null ? "visitor" : user.getUid()) + "/.image/" + advUrl;
	    if (NetWorkUtil.isNetworkAvailable(this)) {
	    	// The number only triggers the worker; handleBackgroundMessage does not read msg.what.
	    	sendEmptyBackgroundMessage(101);
	    } else {
	    	File advFile = new File(savePath);
	    	if (advFile.exists()) {
		    	updateUi();
		    	adview.setImageURI( Uri.parse("file://" + savePath));
	    	} else {
	    		enterHome();
	    	}
	    }
    }
	
	private void initView() {
		adview = (ImageView) findViewById(R.id.adview);
		
		time_progress = (circleProgressView) findViewById(R.id.time_progress);		 
		time_progress.setOnClickListener(this);  
	}
	
	@Override
	protected void handleBackgroundMessage(Message msg) {
		sendEmptyUiMessage(START_LOGINING);
		AdvHttpTask task = new AdvHttpTask();
		// Runs on the worker thread, so the blocking request does not hold up the UI.
		AdvHttpTask.AdvHttpResponse response = task.request(user.getServiceUrl(), user.getUid());
		Message message = Message.obtain();
		SharedPreferences.Editor e = pref.edit();
		if (response != null) {
			if (response.isOk() && !TextUtils.isEmpty(response.getImgUrl())) {
				e.putString("advUrl", response.getImgUrl());
				message.what = GET_DATA_SUCCESS;
				message.obj = response.getImgUrl() ;
			} else {
				// A failed response and a missing response both clear the stored name before the
				// UI is told to move on.
				e.putString("advUrl", "");
				message.what = GET_DATA_FAIL;
			}
		} else {
			e.putString("advUrl", "");
			message.what = GET_DATA_FAIL_NODATA;
		}
		// commit writes synchronously, which is acceptable here because this runs off the UI
		// thread.
		e.commit();
		sendUiMessage(message);
	}
	
	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
		case START_LOGINING:
			progressDialog = new CustomProgressDialog(this, getString(R.string.detail), false);
			progressDialog.show();
			break;
		case GET_DATA_SUCCESS:
			if (progressDialog != null && !isFinishing()) {
				progressDialog.dismiss();
	    	}
			String url = (String) msg.obj;
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
			// The loaded bitmap, or null, comes back through imageLoaded on this activity.
			asyncImageLoader.loadImage(this, url, url, savePath, this,-1, -1, true);
			break;
		case GET_DATA_FAIL:
		case GET_DATA_FAIL_NODATA:
			if (progressDialog != null && !isFinishing()) {
				progressDialog.dismiss();
	    	}
			enterHome();
			break;
		default:
			break;
		}
	}

	@Override
	public void imageLoaded(Bitmap bitmap, String imageUrl) {
		if (bitmap != null) {
			adview.setImageBitmap( bitmap );	
			updateUi();
		} else {
			enterHome();
		}
	}

	/**
	 * Shared with the countdown thread and never reset, so it counts up only once for each
	 * activity instance.
	 */
	private int progress = 0 ;

	private void updateUi() {
		time_progress.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			public void run() {

				// Steps of 2 every 100 ms give 50 steps, about five seconds, before progress
				// equals 100 and enterHome runs. The loop then adds 2 once more, reaching 102, and
				// exits.
				while (progress <= 100) {
					progress += 2;
					time_progress.setCurrentProgress(progress);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (progress == 100) {
						// Called from the countdown thread rather than the UI thread.
						enterHome();
					}
				}
			}
		}).start();
	}

	// 回到首页
	private void enterHome() {
		// Once finish() has run, later calls from the countdown or a tap return without starting
		// another screen.
		if (!isFinishing()) {
			Intent intent = new Intent(AdvActivity.this, NavigationDrawerActivity.class);
			// Passes the cached user's position type on to the home screen.
			intent.putExtra("positionType", user.getPositionType());
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// The progress ring is the only view with this listener, so tapping it skips the rest of
		// the countdown.
		enterHome();
	}
}
