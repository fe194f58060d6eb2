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

}
