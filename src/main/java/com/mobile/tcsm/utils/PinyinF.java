package com.mobile.tcsm.utils;

import android.content.Context;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 汉字转拼音 (pinyin4j's table): lower case, no tones, "v" for "ü". Names are sorted and grouped
 * by this pinyin (see HanziToPinyin and ListOrderUtil).
 */
public class PinyinF {

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
	private static boolean loaded;

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * Loads the pinyin table once, so the first sorted list does not wait for it.
	 */
	public static void init(Context context) {
		if (!loaded) {
			getPinyin('拼');
			loaded = true;
		}
	}

	/**
	 * The first reading of a Chinese character, e.g. "zhong" for '中'; null for any other
	 * character.
	 */
	public static String getPinyin(char c) {
		try {
			String[] all = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			return all == null || all.length == 0 ? null : all[0];
		} catch (Exception e) {
			return null;
		}
	}

}
