package com.mobile.tcsm.common;

import android.graphics.Typeface;

/**
 * 全局常量
 */
public class Constants {

	/**
	 * Image folder under the SD card root (ActivityUtil.getSdPath()). One level only, because
	 * BaseActivity creates it with mkdir; it ends with "/" so a file name can follow directly.
	 */
	public static String imgPathDirName = "TCSMImage/";

	/**
	 * App font, loaded from assets by MyApplication on a background thread; null until then.
	 */
	public static Typeface tf;

	/**
	 * Held by this app alone (a signature permission of the manifest): the app's broadcasts to its
	 * own screens are sent and received with it, so no other app can send or read them.
	 */
	public static final String BROADCAST_PERMISSION = "com.brivaren.samecitybusiness.permission.APP_BROADCAST";

}
