/*
 * Orders chat entries newest first: each entry's time string is parsed as a long, and the second
 * argument's value is compared against the first's.
 */
package com.mobile.tcsm.utils;

import com.google.zxing.common.Comparator;
import com.mobile.tcsm.jsonbean.BusinessMsgNotificationList;

public class ComparatorUser implements Comparator{

	@Override
	public int compare(Object arg0, Object arg1) {
		BusinessMsgNotificationList.NotificationData.chat user0 = (BusinessMsgNotificationList.NotificationData.chat)arg0;
		BusinessMsgNotificationList.NotificationData.chat user1 = (BusinessMsgNotificationList.NotificationData.chat)arg1;
		// 按时间倒序
		return Long.valueOf(Long.parseLong(user1.time)).compareTo(Long.valueOf(Long.parseLong(user0.time)));
	}

}
