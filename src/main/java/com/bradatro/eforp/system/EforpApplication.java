package com.bradatro.eforp.system;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.views.activity.MainActivity;

/**
 * The Application: network queue and the location client shared by the sign-in dialog.
 */
public class EforpApplication extends Application {

	private static EforpApplication instance;

	/** 定位客户端 */
	public LocationClient mLocationClient;

	/** 签到类型 (1..4) of the running location request, handed back with each result. */
	private static int type;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static EforpApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		HttpUtil.init(this);
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new MyLocationListener());
	}

	/**
	 * 开启定位 for the sign-in slot type.
	 */
	public static void start(int type) {
		EforpApplication.type = type;
		instance.mLocationClient.start();
	}

	/**
	 * 停止定位
	 */
	public static void stop() {
		if (instance.mLocationClient.isStarted()) {
			instance.mLocationClient.stop();
		}
	}

	/**
	 * Hands each result to MainActivity.dingwei on the main thread: "latitude|longitude|locType|address"
	 * for a GPS (61) or network (161) fix, "10087" without location permission, "" without a fix.
	 */
	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			String msg = "";
			if (location != null) {
				int locType = location.getLocType();
				// 61 GPS fix, 161 network fix, 167 no location permission; any other code has no fix.
				if (locType == 61 || locType == 161) {
					String address = location.getAddrStr() == null ? "" : location.getAddrStr();
					msg = location.getLatitude() + "|" + location.getLongitude() + "|" + locType + "|" + address;
				} else if (locType == 167) {
					msg = "10087";
				}
			}
			final String result = msg;
			final int resultType = type;
			Runnable deliver = new Runnable() {
				@Override
				public void run() {
					MainActivity.dingwei(resultType, result);
				}
			};
			if (Looper.myLooper() == Looper.getMainLooper()) {
				deliver.run();
			} else {
				mainHandler.post(deliver);
			}
		}
	}
}
