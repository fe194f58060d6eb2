package com.mobile.tcsm.utils;

import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {

	private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");

	/**
	 * True when the text holds a Chinese character.
	 */
	public static boolean isChinese(String str) {
		return str != null && CHINESE.matcher(str).find();
	}

	/**
	 * Display length: a double-byte character (Chinese) counts 2, others 1. E.g. "张三ab" is 6.
	 */
	public static int length(String str) {
		if (str == null) {
			return 0;
		}
		int len = 0;
		for (int i = 0; i < str.length(); i++) {
			len += str.charAt(i) > 0xff ? 2 : 1;
		}
		return len;
	}

}
