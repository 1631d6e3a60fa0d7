// Stands in for the offline-map SDK's download record (the SDK, its map server and its storage
// can't be had here). Written from the app's callers.
package com.baidu.mapapi.map.offline;

/**
 * The state of one city's download: ratio is the percentage done, status one of the constants
 * below, geoPt the city's centre.
 */
public class MKOLUpdateElement {
	public static final int DOWNLOADING = 1;
	public static final int WAITING = 2;
	public static final int SUSPENDED = 3;
	public static final int FINISHED = 4;
	public static final int eOLDSNetError = 6;

	public int cityID;
	public String cityName;
	public int ratio;
	public int status;
	public Point geoPt;

	/** A position in degrees. */
	public static class Point {
		public final double latitude;
		public final double longitude;

		public Point(double latitude, double longitude) {
			this.latitude = latitude;
			this.longitude = longitude;
		}
	}
}
