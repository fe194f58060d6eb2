package com.mobile.tcsm.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析语音听写结果
 */
public class JsonParser {

	/**
	 * The dictation result is {"ws":[{"cw":[{"w":"..."}, ...]}, ...]}: one "ws" entry per word,
	 * its "cw" candidates best first. The text is the best candidate of each word in order; a
	 * result that does not parse gives "".
	 */
	public static String parseIatResult(String json) {
		StringBuilder ret = new StringBuilder();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				ret.append(items.getJSONObject(0).getString("w"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret.toString();
	}

}
