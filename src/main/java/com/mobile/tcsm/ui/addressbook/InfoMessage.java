/*
 * Shows text toasts from any thread by posting the work to the main looper. A single shared Toast
 * is reused, so a new message replaces the text of the one on screen instead of stacking. The
 * resource-id and short overloads all end in the three-argument version.
 */
package com.mobile.tcsm.ui.addressbook;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

public class InfoMessage
{ 
	private static Handler handler = new Handler(Looper.getMainLooper());
	
	private static Toast toast = null;
	private static Object synObj = new Object();
	
	
	/**
	 * On SDK 14 and below, the old toast is cancelled before its text changes.
	 */
	private static int sysVersion = Integer.parseInt(Build.VERSION.SDK);
	
 
	public static void showMessage(Context act, String msg){
		showMessage(act ,msg,Toast.LENGTH_SHORT);
	}

	 
	public static void showMessage(Context act, int msg){
		showMessage(act,act.getResources().getString(msg),Toast.LENGTH_SHORT);
	}

 
	public static void showMessage(final Context act, final String msg, final int len){
		handler.post(new Runnable(){ 
			public void run(){
				synchronized(synObj){
					if (toast != null)
					{
						if (sysVersion <= 14){
							toast.cancel();
						}
						toast.setText(msg);
						toast.setDuration(len);
					}
					else
					{
						// The static toast keeps the context of the first caller and reuses it for
						// all later messages.
						toast = Toast.makeText(act, msg, len);
						toast.setGravity(Gravity.BOTTOM, 0, 0);						
					}
				    toast.show();
				}
			}
		});
	}
}
