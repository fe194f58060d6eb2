/*
 * Orders phone-book entries by ascending numeric create_time, oldest first. An empty time or the
 * text "null" counts as 0 and sorts first. A non-numeric value makes parseLong throw
 * NumberFormatException.
 */
package com.mobile.tcsm.utils;

import com.mobile.tcsm.jsonbean.AllPhoneBook;

import java.util.Comparator;

public class PBTimeComparator implements Comparator {

	public int compare(Object arg0, Object arg1) {
	
		AllPhoneBook.PhoneBookData user0 = (AllPhoneBook.PhoneBookData) arg0;
		AllPhoneBook.PhoneBookData user1 = (AllPhoneBook.PhoneBookData) arg1;
		int flag = 0;
		long a0 = 0, a1 = 0;
		if(!Tool.isEmpty(user0.getCreate_time()) && ! "null".equals(user0.getCreate_time()))
			 a0 = Long.parseLong(user0.getCreate_time());
		 if(!Tool.isEmpty(user1.getCreate_time()) && ! "null".equals(user1.getCreate_time()))
			 a1 = Long.parseLong(user1.getCreate_time());
		
		if (a0 > a1) {
			flag = 1;
		} else if (a0 == a1) {
			flag = 0;
		} else {
			flag = -1;
		}
		return flag;
	}

}
