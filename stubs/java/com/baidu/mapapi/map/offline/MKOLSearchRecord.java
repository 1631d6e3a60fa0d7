// Stands in for the offline-map SDK's city record (the SDK, its map server and its storage can't be
// had here). Written from the app's callers.
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

/**
 * A city offered for offline download. cityType is 0 for the country-wide package, 1 for a
 * province (its cities are in childCities) and 2 for a city.
 */
public class MKOLSearchRecord {
	public int cityID;
	public String cityName;
	public int cityType;
	public ArrayList<MKOLSearchRecord> childCities;
}
