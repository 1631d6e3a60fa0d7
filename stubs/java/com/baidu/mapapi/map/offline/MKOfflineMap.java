// Stands in for the offline-map SDK's manager (the SDK, its map server and its storage can't be had
// here). Written from the app's callers: its cities are a small data set of its own, and a download
// is a record whose progress advances over time on the main thread.
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Offline cities and their downloads. A started download gains 10% every half second on the
 * main thread until it is finished at 100%, and each step is reported to the listener given to
 * init (type 0, the city's id).
 */
public class MKOfflineMap {
	/** Listener type of a download step; the state is the city's id. */
	public static final int TYPE_DOWNLOAD_UPDATE = 0;
	private static final int STEP = 10;
	private static final long STEP_TIME = 500;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKOfflineMapListener listener;
	/** Top-level cities: the country package, plain cities and provinces. */
	private final ArrayList<MKOLSearchRecord> cities = new ArrayList<MKOLSearchRecord>();
	private final ArrayList<MKOLSearchRecord> hotCities = new ArrayList<MKOLSearchRecord>();
	/** Every downloadable city (not provinces) by id, with its centre. */
	private final HashMap<Integer, MKOLSearchRecord> byId = new HashMap<Integer, MKOLSearchRecord>();
	private final HashMap<Integer, MKOLUpdateElement.Point> centres = new HashMap<Integer, MKOLUpdateElement.Point>();
	/** Download records in the order they were started. */
	private final LinkedHashMap<Integer, Download> downloads = new LinkedHashMap<Integer, Download>();

	public MKOfflineMap() {
		cities.add(city(1, "全国概略图", 0, 35.8617, 104.1954));
		cities.add(city(131, "北京市", 2, 39.9042, 116.4074));
		cities.add(city(289, "上海市", 2, 31.2304, 121.4737));
		cities.add(city(332, "天津市", 2, 39.0842, 117.2009));
		cities.add(city(132, "重庆市", 2, 29.5630, 106.5516));
		cities.add(province(7, "广东省", city(257, "广州市", 2, 23.1291, 113.2644),
				city(340, "深圳市", 2, 22.5431, 114.0579), city(140, "珠海市", 2, 22.2710, 113.5767)));
		cities.add(province(15, "浙江省", city(179, "杭州市", 2, 30.2741, 120.1551),
				city(180, "宁波市", 2, 29.8683, 121.5440)));
		cities.add(province(32, "四川省", city(75, "成都市", 2, 30.5728, 104.0668)));
		for (int id : new int[] { 131, 289, 257, 340, 179 }) {
			hotCities.add(byId.get(id));
		}
	}

	private MKOLSearchRecord city(int id, String name, int type, double latitude, double longitude) {
		MKOLSearchRecord record = new MKOLSearchRecord();
		record.cityID = id;
		record.cityName = name;
		record.cityType = type;
		byId.put(id, record);
		centres.put(id, new MKOLUpdateElement.Point(latitude, longitude));
		return record;
	}

	private MKOLSearchRecord province(int id, String name, MKOLSearchRecord... children) {
		MKOLSearchRecord record = new MKOLSearchRecord();
		record.cityID = id;
		record.cityName = name;
		record.cityType = 1;
		record.childCities = new ArrayList<MKOLSearchRecord>();
		for (MKOLSearchRecord child : children) {
			record.childCities.add(child);
		}
		return record;
	}

	public void init(MKOfflineMapListener listener) {
		this.listener = listener;
	}

	public ArrayList<MKOLSearchRecord> getHotCityList() {
		return new ArrayList<MKOLSearchRecord>(hotCities);
	}

	public ArrayList<MKOLSearchRecord> getOfflineCityList() {
		return new ArrayList<MKOLSearchRecord>(cities);
	}

	/**
	 * Begins the city's download, or resumes it if it was paused. Unknown ids (and provinces) and
	 * downloads already running or finished are left as they are.
	 */
	public void start(int cityID) {
		Download download = downloads.get(cityID);
		if (download == null) {
			if (!byId.containsKey(cityID)) {
				return;
			}
			download = new Download(cityID);
			downloads.put(cityID, download);
		}
		if (download.status == MKOLUpdateElement.DOWNLOADING
				|| download.status == MKOLUpdateElement.FINISHED) {
			return;
		}
		download.status = MKOLUpdateElement.DOWNLOADING;
		handler.postDelayed(download, STEP_TIME);
	}

	/** Stops a running download where it is. */
	public void pause(int cityID) {
		Download download = downloads.get(cityID);
		if (download != null && download.status == MKOLUpdateElement.DOWNLOADING) {
			handler.removeCallbacks(download);
			download.status = MKOLUpdateElement.SUSPENDED;
		}
	}

	/** Drops the city's download record (and stops it). */
	public void remove(int cityID) {
		Download download = downloads.remove(cityID);
		if (download != null) {
			handler.removeCallbacks(download);
		}
	}

	/** A fresh copy of every download record. */
	public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
		ArrayList<MKOLUpdateElement> list = new ArrayList<MKOLUpdateElement>();
		for (Download download : downloads.values()) {
			list.add(download.element());
		}
		return list;
	}

	/** A copy of the city's download record, or null if it has none. */
	public MKOLUpdateElement getUpdateInfo(int cityID) {
		Download download = downloads.get(cityID);
		return download == null ? null : download.element();
	}

	/** One city's download; each run is one step. */
	private class Download implements Runnable {
		final int cityID;
		int ratio;
		int status;

		Download(int cityID) {
			this.cityID = cityID;
		}

		@Override
		public void run() {
			ratio = Math.min(100, ratio + STEP);
			if (ratio == 100) {
				status = MKOLUpdateElement.FINISHED;
			} else {
				handler.postDelayed(this, STEP_TIME);
			}
			if (listener != null) {
				listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityID);
			}
		}

		MKOLUpdateElement element() {
			MKOLUpdateElement element = new MKOLUpdateElement();
			element.cityID = cityID;
			element.cityName = byId.get(cityID).cityName;
			element.ratio = ratio;
			element.status = status;
			element.geoPt = centres.get(cityID);
			return element;
		}
	}
}
