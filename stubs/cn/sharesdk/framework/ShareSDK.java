/*
 * Plain stand-in written for this project for ShareSDK (not served by any package registry; no
 * share services here); see Platform.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/** No service to set up. */
	public static void initSDK(Context context) {
	}

	/** name is one of the platform classes' NAME; every platform shares the same way here. */
	public static Platform getPlatform(Context context, String name) {
		return new Platform();
	}
}
