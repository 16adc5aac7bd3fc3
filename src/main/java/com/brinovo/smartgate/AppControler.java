/*
 * Holds one lazily created controller that registers and unregisters a connectivity-change
 * receiver on the application object. VApplication must already exist when getInstance first runs,
 * because construction fetches it. registerNetStateReceiver runs at startup, and exit undoes it.
 */
package com.brinovo.smartgate;

import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.brinovo.smartgate.framework.common.base.NetworkChangeReceiver;

public final class AppControler {
	private static AppControler mAppControler;
	private static VApplication mApplication;
	private NetworkChangeReceiver mConnectivityReceiver;

	private AppControler(VApplication application) {
		mApplication = application;
	}

	/**
	 * Get AppControler instance
	 * 
	 * @return AppControler instance
	 */
	public synchronized static AppControler getInstance() {
		if (mAppControler == null) {
			VApplication application = VApplication.getInstance();
			mAppControler = new AppControler(application);
		}
		return mAppControler;
	}

	/**
	 * Register a network change receiver.
	 */
	public void registerNetStateReceiver() {
		mConnectivityReceiver = new NetworkChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mApplication.registerReceiver(mConnectivityReceiver, filter);
	}

	public void exit() {
		// Clearing the field makes a repeated exit do nothing instead of unregistering twice.
		if (mConnectivityReceiver != null) {
			mApplication.unregisterReceiver(mConnectivityReceiver);
			mConnectivityReceiver = null;
		}
	}
	
}
