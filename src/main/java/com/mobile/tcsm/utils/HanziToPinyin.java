package com.mobile.tcsm.utils;

import java.util.ArrayList;

/**
 * Splits a name into tokens: one per Chinese character with its pinyin as target, and one per run
 * of other characters with the run itself as target. Whitespace separates runs and is dropped.
 * E.g. "IT服务" gives "IT", "fu", "wu".
 */
public class HanziToPinyin {

	private static final HanziToPinyin sInstance = new HanziToPinyin();

	public static class Token {
		/** Pinyin for a Chinese character, else the run of other characters. */
		public String target;

		Token(String target) {
			this.target = target;
		}
	}

	public static HanziToPinyin getInstance() {
		return sInstance;
	}

	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		if (input == null) {
			return tokens;
		}
		StringBuilder run = new StringBuilder();
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			String pinyin = PinyinF.getPinyin(c);
			if (pinyin == null && !Character.isWhitespace(c)) {
				run.append(c);
				continue;
			}
			addRun(tokens, run);
			if (pinyin != null) {
				tokens.add(new Token(pinyin));
			}
		}
		addRun(tokens, run);
		return tokens;
	}

	private static void addRun(ArrayList<Token> tokens, StringBuilder run) {
		if (run.length() > 0) {
			tokens.add(new Token(run.toString()));
			run.setLength(0);
		}
	}

}
