/*
 * Small static helpers for window setup, screen width, dp conversion, external storage and short
 * toasts.
 */
package com.mobile.tcsm.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.Toast;

/**
 * 界面相关的工具方法
 */
public class ActivityUtil {

	/**
	 * Screen width in pixels, set by initScreenData.
	 */
	public static int SCREEN_WIDTH;

	public static void noTitleBar(Activity activity) {
		// Android accepts window features only before content is added, so this must run before
		// setContentView.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static void initScreenData(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// SCREEN_WIDTH stays 0 until this has run once.
		SCREEN_WIDTH = dm.widthPixels;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
		// 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static boolean Has_SDcard() {
		// Only a read-write mount counts; a card mounted read-only returns false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * SD card root, ending with "/".
	 */
	public static String getSdPath() {
		return Environment.getExternalStorageDirectory().getPath() + "/";
	}

	public static void ShowToastMessage(Activity activity, String msg) {
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}

}
