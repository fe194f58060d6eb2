/*
 * Plain stand-in written for this project for the iFlytek speech SDK (not served by any package
 * registry); see SpeechRecognizer.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {

	private final int code;

	public SpeechError(int code, String description) {
		super(description);
		this.code = code;
	}

	/** The description, followed by the error code when withCode is set. */
	public String getPlainDescription(boolean withCode) {
		return withCode ? getMessage() + "（错误码:" + code + "）" : getMessage();
	}
}
