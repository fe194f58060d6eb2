/*
 * Orders phone-book entries by ascending numeric industry id. An empty id or the text "null"
 * counts as 0, so such entries sort before positive ids. Any other non-numeric id makes parseInt
 * throw NumberFormatException.
 */
package com.mobile.tcsm.utils;

import com.mobile.tcsm.jsonbean.AllPhoneBook;

import java.util.Comparator;

public class PBIndustryComparator implements Comparator {

	public int compare(Object arg0, Object arg1) {
	
		AllPhoneBook.PhoneBookData user0 = (AllPhoneBook.PhoneBookData) arg0;
		AllPhoneBook.PhoneBookData user1 = (AllPhoneBook.PhoneBookData) arg1;
		int flag = 0;
		int a0 = 0, a1 = 0;
		if(!Tool.isEmpty(user0.getIndustry_id()) && ! "null".equals(user0.getIndustry_id()))
			 a0 = Integer.parseInt(user0.getIndustry_id());
		 if(!Tool.isEmpty(user1.getIndustry_id()) && ! "null".equals(user1.getIndustry_id()))
			 a1 = Integer.parseInt(user1.getIndustry_id());
		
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
