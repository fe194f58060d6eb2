/*
 * Holds a user detail reply: result plus Data records with contact, company, product and industry
 * text, and a hobbies array.
 */
package com.mobile.tcsm.jsonbean;

public class UserDetail {

	public String result;
	public Data[] data;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public Data[] getData() {
		return data;
	}

	public void setData(Data[] data) {
		this.data = data;
	}

	public class Data {
		/**
		 * Every field, even percentage, font_size_id and birthday, is text, so numeric or date use
		 * needs parsing first.
		 */
		public String user_id, name, sign, phone, email, birthday, gender, image_id,
				image_url, company_id, community_id, job, city_id, district_id,
				is_company_authenticated, is_person_authenticated, company,hometown_city_id,
				supply_industry_level,demand_industry_level,company_industry_id,product_id, product_name, product_desc, product_image_id, product_image_url,percentage,font_size_id,original_image_url;
		/**
		 * Each hobby holds only hobby_id.
		 */
		public hobbies[] hobbies;

		public class hobbies {
			public String hobby_id;
		}
	}
}
