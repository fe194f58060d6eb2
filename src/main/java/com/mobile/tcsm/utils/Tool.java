package com.mobile.tcsm.utils;

import android.content.Context;

import com.mobile.tcsm.services.JsonDataGetApi;

import java.lang.reflect.Array;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 常用工具方法
 */
public class Tool {

	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * True for null, an empty text, collection or map, and an array of length 0. Text is not
	 * trimmed.
	 */
	public static boolean isEmpty(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof CharSequence) {
			return ((CharSequence) obj).length() == 0;
		}
		if (obj instanceof Collection) {
			return ((Collection<?>) obj).isEmpty();
		}
		if (obj instanceof Map) {
			return ((Map<?, ?>) obj).isEmpty();
		}
		if (obj.getClass().isArray()) {
			return Array.getLength(obj) == 0;
		}
		return false;
	}

	/**
	 * 0 counts as empty.
	 */
	public static boolean isEmpty(int i) {
		return i == 0;
	}

	/**
	 * Pages are numbered from 1. E.g. 20 rows loaded with page size 10 gives page 3, and so do 15
	 * (page 2 came short, so it is not asked for again).
	 */
	public static int getNextPageNum(int loadedCount, int pageSize) {
		return (loadedCount + pageSize - 1) / pageSize + 1;
	}

	/**
	 * A non-negative random number, used as the nonce of a signed request.
	 */
	public static long getRandomLong() {
		return RANDOM.nextLong() & Long.MAX_VALUE;
	}

	/**
	 * 手机号码: 11 digits starting with 13 to 19.
	 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}

	/**
	 * An http or https address without spaces.
	 */
	public static boolean isURL(String str) {
		return str != null && Pattern.compile("^https?://\\S+$", Pattern.CASE_INSENSITIVE).matcher(str).matches();
	}

	/**
	 * Keeps the JSON text in the preferences file spfName, read back by getObject.
	 */
	public static void saveObject(Context context, String json, String spfName) {
		context.getSharedPreferences(spfName, Context.MODE_PRIVATE).edit().putString(spfName, json).commit();
	}

	/**
	 * Parses the JSON text saved by saveObject into a new object of the template's class; null when
	 * nothing was saved or it does not parse.
	 */
	public static <T> T getObject(Context context, T template, String spfName) {
		String json = context.getSharedPreferences(spfName, Context.MODE_PRIVATE).getString(spfName, null);
		if (json == null) {
			return null;
		}
		try {
			return JsonDataGetApi.getObject(json, template);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
