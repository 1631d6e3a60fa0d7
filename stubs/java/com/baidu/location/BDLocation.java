/*
 * Stand-in for Baidu's location SDK (com.baidu.location), which needs a device and Baidu's
 * location server: one location result made by LocationClient. locType is 61 for a GPS fix,
 * 161 for a network fix, 62 for no fix and 167 when the app lacks location permission.
 */
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final int locType;
	private final String addrStr;

	BDLocation(double latitude, double longitude, int locType, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.locType = locType;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getLocType() {
		return locType;
	}

	/**
	 * The fix's address, null when there is none.
	 */
	public String getAddrStr() {
		return addrStr;
	}
}
