package com.bradatro.eforp.utils;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * GPS 与网络状态判断
 */
public class WinJudgeUtil {

	/** 无网络 */
	private static final int NONE = -1;
	/** WIFI */
	private static final int WIFI = 1;
	/** 手机网络 (wap) */
	private static final int CMWAP = 2;
	/** 手机网络 (net) */
	private static final int CMNET = 3;

	/**
	 * GPS 是否开启
	 */
	public static boolean isGpsEnable(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * 当前网络类型: -1 none, 1 wifi, 2 mobile (wap), 3 mobile (net)
	 */
	public static int getAPNType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return WIFI;
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return "cmnet".equalsIgnoreCase(info.getExtraInfo()) ? CMNET : CMWAP;
		}
		return NONE;
	}
}
