/*
 * Plain stand-in written for this project for the Umeng analytics SDK (its served build fails the
 * JVM's bytecode verifier, and analytics services are not rebuilt): page visits record nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
