/*
 * Plain stand-in written for this project for the iFlytek speech SDK (not served by any package
 * registry); see SpeechRecognizer. One dictation result in the recognizer's JSON form.
 */
package com.iflytek.cloud;

public class RecognizerResult {

	private final String json;

	public RecognizerResult(String json) {
		this.json = json;
	}

	public String getResultString() {
		return json;
	}
}
