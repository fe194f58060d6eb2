/*
 * Plain stand-in written for this project for the Tencent XG push SDK (not served by any package
 * registry); see XGPushBaseReceiver. A pass-through message: its content.
 */
package com.tencent.android.tpush;

public class XGPushTextMessage {

	private final String content;

	XGPushTextMessage(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
