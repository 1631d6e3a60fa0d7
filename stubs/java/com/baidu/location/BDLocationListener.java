/*
 * Stand-in for Baidu's location SDK (com.baidu.location), which needs a device and Baidu's
 * location server: the listener LocationClient reports each result to.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
