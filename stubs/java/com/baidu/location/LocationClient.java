/*
 * Stand-in for Baidu's location SDK (com.baidu.location), which needs a device and Baidu's
 * location server. It locates with the host's own services: the last known GPS location gives a
 * GPS fix (61), else the last known network location a network fix (161), else no fix (62); a
 * missing location permission gives 167. The address comes from the host's Geocoder (address lines
 * joined). While started it reports on the main thread at once and then every scanSpan ms, or only
 * once when scanSpan is below 1000.
 */
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context context;
	/** One Geocoder for the client's life, so a run can set its answers. */
	private final Geocoder geocoder;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = locate();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.geocoder = new Geocoder(this.context);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(report);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	public boolean isStarted() {
		return started;
	}

	private BDLocation locate() {
		if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return new BDLocation(0, 0, 167, null);
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix;
		int locType;
		try {
			fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			locType = 61;
			if (fix == null) {
				fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				locType = 161;
			}
		} catch (SecurityException e) {
			return new BDLocation(0, 0, 167, null);
		}
		if (fix == null) {
			return new BDLocation(0, 0, 62, null);
		}
		String address = option.isNeedAddress ? address(fix.getLatitude(), fix.getLongitude()) : null;
		return new BDLocation(fix.getLatitude(), fix.getLongitude(), locType, address);
	}

	/**
	 * The Geocoder's first address, its lines joined; null when it has none.
	 */
	@SuppressWarnings("deprecation")
	private String address(double latitude, double longitude) {
		try {
			List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
			if (addresses == null || addresses.isEmpty()) {
				return null;
			}
			Address address = addresses.get(0);
			StringBuilder lines = new StringBuilder();
			for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
				if (address.getAddressLine(i) != null) {
					lines.append(address.getAddressLine(i));
				}
			}
			return lines.length() > 0 ? lines.toString() : null;
		} catch (IOException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
