/*
 * Plain stand-in written for this project for the Tencent XG push SDK (not served by any package
 * registry; no push server here). A subclass declared in the manifest, with an intent filter for
 * both actions below, receives:
 *
 * - "com.tencent.android.tpush.action.PUSH_MESSAGE" with the String extra "content": a pass-through
 *   message, handed to onTextMessage while this machine is registered (see XGPushManager). A run
 *   delivers one with, for example,
 *   adb shell am broadcast -a com.tencent.android.tpush.action.PUSH_MESSAGE \
 *       -p com.brivaren.samecitybusiness --es content '{"user_id":"1","message":"..."}'
 * - "com.tencent.android.tpush.action.FEEDBACK", sent by XGPushManager to this package, with the
 *   String extra "operation" ("register", "unregister" or "showed") and the int extra "code":
 *   handed to onRegisterResult, onUnregisterResult or onNotifactionShowedResult.
 *
 * Tags are never set here and a tapped local notification opens its activity directly, so
 * onSetTagResult, onDeleteTagResult and onNotifactionClickedResult are not called.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

	static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_PUSH_MESSAGE.equals(action)) {
			if (XGPushManager.getToken(context) != null) {
				onTextMessage(context, new XGPushTextMessage(intent.getStringExtra("content")));
			}
		} else if (ACTION_FEEDBACK.equals(action)) {
			String operation = intent.getStringExtra("operation");
			int code = intent.getIntExtra("code", 0);
			if ("register".equals(operation)) {
				onRegisterResult(context, code, new XGPushRegisterResult());
			} else if ("unregister".equals(operation)) {
				onUnregisterResult(context, code);
			} else if ("showed".equals(operation)) {
				onNotifactionShowedResult(context, new XGPushShowedResult());
			}
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt);
}
