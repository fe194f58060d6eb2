/*
 * Plain stand-in written for this project for the Baidu location SDK (not served by any package
 * registry); see LocationClient.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
