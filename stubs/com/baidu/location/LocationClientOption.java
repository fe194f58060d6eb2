/*
 * Plain stand-in written for this project for the Baidu location SDK (not served by any package
 * registry); see LocationClient. The options are taken and have no effect: the fix comes from
 * settings.
 */
package com.baidu.location;

public class LocationClientOption {

	public static final int NetWorkFirst = 2;

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setPriority(int priority) {
	}

	public void setProdName(String prodName) {
	}
}
