/*
 * Data holders filled from the JSON answer by field name: result and every entry field are
 * Strings.
 */
package com.mobile.tcsm.jsonbean;

/**
 * Answer of /api/phonebook/list: {result, data:[{stored_user_id, name, image_url, company_name,
 * job, industry_id, coc_name, association_id, association_name, community_id, create_time,
 * is_company_authenticated, is_person_authenticated}]}.
 */
public class AllPhoneBook {

	public String result;
	/**
	 * Null when the answer has no data key; one PhoneBookData per stored contact.
	 */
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

	/**
	 * A non-static inner class, so making one in code needs an enclosing AllPhoneBook instance.
	 */
	public class PhoneBookData {
		/**
		 * Only some fields have getters; association_id, association_name and both authentication
		 * flags are read straight from the public fields.
		 */
		public String stored_user_id, name, image_url, company_name, job, industry_id,
				coc_name, association_id, association_name, community_id, create_time,
				is_company_authenticated, is_person_authenticated;

		public String getStored_user_id() {
			return stored_user_id;
		}

		public String getName() {
			return name;
		}

		public String getImage_url() {
			return image_url;
		}

		public String getCompany_name() {
			return company_name;
		}

		public String getJob() {
			return job;
		}

		public String getIndustry_id() {
			return industry_id;
		}

		public String getCoc_name() {
			return coc_name;
		}

		/**
		 * Spelled with a lowercase c, unlike the other getters; callers must use this exact name.
		 */
		public String getcommunity_id() {
			return community_id;
		}

		public String getCreate_time() {
			return create_time;
		}
	}
}
