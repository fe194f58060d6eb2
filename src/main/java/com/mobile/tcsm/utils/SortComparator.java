/*
 * Orders ShangXinModel items newest first by numeric time. An empty time is overwritten with "0"
 * on the item itself, so sorting changes the items.
 */
package com.mobile.tcsm.utils;

import com.mobile.tcsm.jsonbean.ShangXinModel;

import java.util.Comparator;

public class SortComparator implements Comparator {

	public int compare(Object arg0, Object arg1) {
		ShangXinModel user0 = (ShangXinModel) arg0;
		ShangXinModel user1 = (ShangXinModel) arg1;
		if (Tool.isEmpty(user0.getTime())) {
			user0.setTime("0");
		}
		if (Tool.isEmpty(user1.getTime())) {
			user1.setTime("0");
		}
		return (int) (Long.valueOf(user1.getTime()) - Long.valueOf(user0
				.getTime()));
	}

}
