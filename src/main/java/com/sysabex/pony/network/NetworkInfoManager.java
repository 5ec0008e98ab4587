package com.sysabex.pony.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sysabex.pony.PonyTripApplication;

public class NetworkInfoManager {

	public static boolean isNetConnected() {

		boolean isWifiConnect = false;
		boolean is3gConnect = false;
		ConnectivityManager manager = (ConnectivityManager) PonyTripApplication.applicationContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// On newer platforms getNetworkInfo is deprecated; a device without Wi-Fi gives a null
		// wifiInfo, which counts as not connected.
		NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (wifiInfo == null || !wifiInfo.isConnected()) {
			isWifiConnect = false;
		} else {
			isWifiConnect = true;
		}
		// the mobile network is only checked when wifi is down; it may be absent on some devices
		if (!isWifiConnect) {
			is3gConnect = mobileInfo != null && mobileInfo.isConnected();
		}

		if (is3gConnect || isWifiConnect)
			return true;
		return false;
	}

}
