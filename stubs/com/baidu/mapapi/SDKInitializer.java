/*
 * Plain stand-in written for this project for the Baidu map SDK (not served by any package
 * registry; no map service here): there is no engine to initialise.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
