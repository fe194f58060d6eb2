/*
 * Holds a contact card reply: result plus PerSonInfo rows of name, company, job, ids and two
 * authentication flags.
 */
package com.mobile.tcsm.jsonbean;

public class PersonCard {

	public String result;
	public PerSonInfo[] data;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public PerSonInfo[] getData() {
		return data;
	}

	public void setData(PerSonInfo[] data) {
		this.data = data;
	}

	public class PerSonInfo {
		/**
		 * The authentication flags are strings, not booleans, so comparisons are by text.
		 */
		public String name, image_id, image_url, company_name, job, user_id,
				industry_id, association_id, coc_id, coc_name, association_name,
				is_company_authenticated, is_person_authenticated;

	}
}
