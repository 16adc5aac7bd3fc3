/*
 * Returns the device's IPv4 address as dotted text. When Wi-Fi is enabled it takes the address
 * from the current Wi-Fi connection. Otherwise it returns the first address on any network
 * interface that is neither loopback nor link-local, or null if none is found or the enumeration
 * fails.
 */
package com.brinovo.smartgate.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 获取Ip地址
 * 
 */
public class IPUtils {
	public static String getIpAddress(Context context) {
		 WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    if(wifiManager.isWifiEnabled()) {
        // Wifi is on
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        // Wi-Fi reports the address as an int with the first octet in the low byte; for example,
        // 0x0100A8C0 becomes 192.168.0.1.
        String ip = intToIp(ipAddress);
        return ip;  
    } else {
          return getIpAddress();
    }
	}
	  private static String intToIp(int i) {       
		    return (i & 0xFF ) + "." +       
		    ((i >> 8 ) & 0xFF) + "." +       
		    ((i >> 16 ) & 0xFF) + "." +        
		    ( i >> 24 & 0xFF) ;  
		 } 
	private static String getIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
					.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& !inetAddress.isLinkLocalAddress()) {
						// Returns the first match in enumeration order, which may be an IPv6
						// address.
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			// The failure is only printed, and the method then returns null.
			ex.printStackTrace();
		}
		return null;
	}
}
