/*
 * Holds a contact list grouped by a frequency string: result, then PhoneBookData groups, each
 * carrying its own users array.
 */
package com.mobile.tcsm.jsonbean;

public class AllPhoneBookOfFrequency {

	public String result;
	public PhoneBookData[] data;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public PhoneBookData[] getData() {
		return data;
	}

	public void setData(PhoneBookData[] data) {
		this.data = data;
	}

	public class PhoneBookData {
		public String frequency;
		/**
		 * The field and the nested class are both named users; Java keeps type and field names
		 * apart, so users[] users resolves.
		 */
		public users[] users;

		public class users {
			public String name, image_id, image_url, company_name, job,
					industry_id, association_id, coc_id, coc_name,
					association_name, is_company_authenticated,
					is_person_authenticated, stored_user_id;
		}
	}
}
