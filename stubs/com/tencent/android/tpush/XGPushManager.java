/*
 * Plain stand-in written for this project for the Tencent XG push SDK (not served by any package
 * registry; no push server here). Registering gives this machine a device token, a random UUID
 * kept in SharedPreferences until unregisterPush; messages reach the app's receiver only while a
 * token is kept (see XGPushBaseReceiver). Local notifications are posted with Android's
 * NotificationManager.
 */
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class XGPushManager {

	private static final String PREFS = "xg_push";
	private static final String KEY_TOKEN = "token";
	private static final String CHANNEL_ID = "xg_local";
	private static int notificationId;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	static String getToken(Context context) {
		return prefs(context).getString(KEY_TOKEN, null);
	}

	/** Hands callback.onSuccess(token, 0) on the main thread; the token is made on first use. */
	public static void registerPush(final Context context, final XGIOperateCallback callback) {
		String token = getToken(context);
		if (token == null) {
			token = UUID.randomUUID().toString();
			prefs(context).edit().putString(KEY_TOKEN, token).commit();
		}
		final String registered = token;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(registered, 0);
			}
		});
		sendFeedback(context, "register");
	}

	/** Drops the token: no more messages until the next registerPush. */
	public static void unregisterPush(Context context) {
		prefs(context).edit().remove(KEY_TOKEN).commit();
		sendFeedback(context, "unregister");
	}

	public static void addLocalNotification(Context context, XGLocalMessage message) {
		NotificationManager manager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息提醒",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		int id;
		synchronized (XGPushManager.class) {
			id = ++notificationId;
		}
		builder.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(message.title)
				.setContentText(message.content)
				.setAutoCancel(true);
		if (message.actionType == 1 && message.activity != null) {
			Intent intent = new Intent().setClassName(context, message.activity)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			builder.setContentIntent(PendingIntent.getActivity(context, id, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		manager.notify(id, builder.build());
		sendFeedback(context, "showed");
	}

	private static void sendFeedback(Context context, String operation) {
		Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK)
				.setPackage(context.getPackageName())
				.putExtra("operation", operation)
				.putExtra("code", 0);
		context.sendBroadcast(intent);
	}
}
