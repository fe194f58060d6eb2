/*
 * Holds the permission name string the app declares for its location service.
 */
package com.brivaren.samecitybusiness;

public final class Manifest {

	public static final class permission {
		/**
		 * 百度定位服务
		 */
		public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
	}

}
