/*
 * Reads the auto-login flag from the private "tcsm_settings" preferences, returning false when the
 * "autologin" key was never stored.
 */
package com.mobile.tcsm.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class CommonMethod {
	
	//获取自动登录的状态
		public static boolean getIsAutoLoginSavedData(Context context){
			SharedPreferences sp = context.getSharedPreferences("tcsm_settings", Context.MODE_PRIVATE);
			boolean isAutoLogin=sp.getBoolean("autologin",false);
			return isAutoLogin;
		}
	  
}
