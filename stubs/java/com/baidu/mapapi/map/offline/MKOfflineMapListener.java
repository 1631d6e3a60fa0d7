// Stands in for the offline-map SDK's listener interface (the SDK, its map server and its storage
// can't be had here). Written from the app's callers.
package com.baidu.mapapi.map.offline;

/**
 * Told about offline-map events. For type 0 (a download step) state is the city's id.
 */
public interface MKOfflineMapListener {
	void onGetOfflineMapState(int type, int state);
}
