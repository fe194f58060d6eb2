/*
 * Plain stand-in written for this project for the iFlytek speech SDK (not served by any package
 * registry; no speech service here): there is no service to sign in to.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

	private SpeechUtility() {
	}

	public static SpeechUtility createUtility(Context context, String params) {
		return new SpeechUtility();
	}
}
