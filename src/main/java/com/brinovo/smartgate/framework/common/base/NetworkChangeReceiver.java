/*
 * Reacts to broadcasts by reading the current network type and, only while the app is running,
 * showing a long toast. On 2G or 3G it warns about data use and names the type; on "unknown" it
 * reports that no network is available. Any other type, such as wifi, and an empty type show
 * nothing.
 */
package com.brinovo.smartgate.framework.common.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.brinovo.smartgate.imagedownload.utils.NetWorkUtil;
import com.brinovo.smartgate.utils.CommonUtil;
import com.brinovo.smartgate.widget.SToast;

public class NetworkChangeReceiver extends BroadcastReceiver{
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String currentNetworkType = NetWorkUtil.getNetworkType(context);
		if(CommonUtil.isAPPRunning(context)){
			if (!TextUtils.isEmpty(currentNetworkType)) {
				if (currentNetworkType.equalsIgnoreCase("2G") || currentNetworkType.equalsIgnoreCase("3G")) {
					SToast.makeText(context, "网络已切换"+currentNetworkType+"请注意流量", Toast.LENGTH_LONG).show();
				} else if(currentNetworkType.equalsIgnoreCase("unknown")){
					SToast.makeText(context, "没有可用的网络", Toast.LENGTH_LONG).show();
				}
			}
		}
		
	}

}
