/*
 * Plain stand-in written for this project for the Tencent XG push SDK (not served by any package
 * registry); see XGPushManager.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

	/** The stand-in has no SDK log to turn on. */
	public static void enableDebug(Context context, boolean debug) {
	}
}
