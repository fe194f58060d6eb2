/*
 * Builds an alphabetically sectioned industry list. toPinyin turns each title into lowercase
 * pinyin, which is sorted with a Chinese Collator. A header entry marked selected is inserted
 * before each new first letter. toPinyin also refills the static JIDlist in original order, which
 * getOrderNewList reads by original index.
 */
package com.mobile.tcsm.utils;

import com.k.app.Log;
import com.mobile.tcsm.jsonbean.Industry;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class ListOrderUtil {
	/**
	 * Pinyin strings in the input list's original order; cleared and rebuilt on each toPinyin
	 * call.
	 */
	static ArrayList<String> JIDlist = new ArrayList<String>();

	public static ArrayList<Industry> getOrderNewList(
			ArrayList<Industry> locallist) {
		ArrayList<String> jid_list = toPinyin(locallist);
		int[] num = new int[jid_list.size()];
		// Copy kept in original order so that each sorted entry can be matched back to its source
		// index.
		ArrayList<String> mylist = (ArrayList<String>) jid_list.clone();
		Collator cmp = Collator.getInstance(Locale.CHINESE);
		Collections.sort(jid_list, cmp);

		for (int i = 0; i < jid_list.size(); i++) {
			for (int j = 0; j < jid_list.size(); j++) {
				// Maps each sorted position back to its original index. E.g. pinyin ["yh","bx"]
				// sorts to ["bx","yh"], giving num = [1, 0]. Equal pinyin strings map to distinct
				// original indices, in order.
				if (jid_list.get(i).equals(mylist.get(j))) {
					num[i] = j;
					mylist.set(j, null);
					break;
				}
			}
		}
		ArrayList<Industry> list = new ArrayList<Industry>();
		// With '0' as the start value, the first entry opens a header unless its pinyin itself
		// begins with '0'.
		char title = '0';
		for (int i = 0; i < jid_list.size(); i++) {
			// Entries whose pinyin is empty are left out of the result.
			if (jid_list.get(i) != null && jid_list.get(i).length() > 0) {
				char firstString=jid_list.get(i).charAt(0);
				// A header is added whenever the first letter changes; e.g. sorted
				// ["bx","by","yh"] gives B, bx, by, Y, yh.
				if (firstString != title) {
					Industry ind = new Industry();
					ind.setTitlePinying((firstString + "").toUpperCase());
					ind.setSelected(true);
					list.add(ind);
				}
				Industry ind = new Industry();
				// Item rows hold their pinyin in titlePinying and copy the id, parent id and title
				// from the source at the mapped index.
				ind.setTitlePinying(JIDlist.get(num[i]));
				ind.setSelected(false);
				ind.setId(locallist.get(num[i]).getId());
				ind.setParent_id(locallist.get(num[i]).getParent_id());
				ind.setTitle(locallist.get(num[i]).getTitle());
				list.add(ind);
				title = firstString;
			}
		}
		return list;
	}

	/**
	 * 将行业名称转换为小写拼音
	 */
	public static ArrayList<String> toPinyin(ArrayList<Industry> locallist) {
		ArrayList<String> name_list = new ArrayList<String>();
		String tmp_jid;

		JIDlist.clear();
		for (int i = 0; i < locallist.size(); i++) {
			name_list.add(i, locallist.get(i).getTitle());
			HanziToPinyin h2p = HanziToPinyin.getInstance();
			ArrayList<HanziToPinyin.Token> tokens = h2p.get(name_list.get(i));
			tmp_jid = "";
			for (int j = 0; j < tokens.size(); j++) {
				tmp_jid += changeToLower(tokens.get(j).target);
			}
			name_list.set(i, tmp_jid);
			JIDlist.add(tmp_jid);
			Log.v("-hl-",  "tmp_jid->  " +tmp_jid);
		}
		return name_list;
	}

	/**
	 * 将字母转换为小写
	 */
	public static String changeToLower(String resouce) {
		String str = resouce.toLowerCase();
		return str;
	}

}
