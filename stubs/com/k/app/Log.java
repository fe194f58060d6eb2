/*
 * Small replacement written for this project for the private helper library com.k (not served by
 * any package registry), from its callers: writes to android.util.Log. The one-argument forms log
 * under the simple name of the calling class; the two-argument forms take the tag first.
 */
package com.k.app;

import java.util.List;

public class Log {

	private static String callerTag() {
		// [0] is callerTag, [1] the Log method, [2] its caller.
		StackTraceElement[] trace = new Throwable().getStackTrace();
		String name = trace.length > 2 ? trace[2].getClassName() : "Log";
		return name.substring(name.lastIndexOf('.') + 1);
	}

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, String.valueOf(msg));
	}

	public static void d(String msg) {
		android.util.Log.d(callerTag(), String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void i(String msg) {
		android.util.Log.i(callerTag(), String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void w(String msg) {
		android.util.Log.w(callerTag(), String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		android.util.Log.e(callerTag(), String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, Throwable tr) {
		android.util.Log.e(tag, String.valueOf(tr), tr);
	}

	/** One line per element, with its index. */
	public static void printList(List<?> list) {
		String tag = callerTag();
		if (list == null) {
			android.util.Log.i(tag, "list: null");
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			android.util.Log.i(tag, "[" + i + "] " + list.get(i));
		}
	}

	public static void printArray(Object[] array) {
		String tag = callerTag();
		if (array == null) {
			android.util.Log.i(tag, "array: null");
			return;
		}
		for (int i = 0; i < array.length; i++) {
			android.util.Log.i(tag, "[" + i + "] " + array[i]);
		}
	}
}
