package com.mobile.tcsm.common;

import com.mobile.tcsm.jsonbean.MyJoinCommunity;

/**
 * 全局共享的数据
 */
public class CommonUse {

	/**
	 * Text read by the QR scanner; cleared before the scanner opens.
	 */
	public static String ScanSult = "";

	/**
	 * The communities the user joined, as last loaded.
	 */
	public static MyJoinCommunity myJoinCommunity;

	/**
	 * Members picked on a selection screen; the selection screens clear it when they open.
	 */
	public static Object selectedData;

}
