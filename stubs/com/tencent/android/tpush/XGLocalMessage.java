/*
 * Plain stand-in written for this project for the Tencent XG push SDK (not served by any package
 * registry): a notification to show on this machine with XGPushManager.addLocalNotification.
 * Action type 1 opens the activity named by setActivity when the notification is tapped.
 */
package com.tencent.android.tpush;

public class XGLocalMessage {

	String title;
	String content;
	int actionType;
	String activity;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setAction_type(int actionType) {
		this.actionType = actionType;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}
}
