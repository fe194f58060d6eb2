/*
 * Plain stand-in written for this project for the iFlytek speech SDK (not served by any package
 * registry); see SpeechRecognizer.
 */
package com.iflytek.cloud;

public interface InitListener {

	/** 0 is success. */
	void onInit(int code);
}
