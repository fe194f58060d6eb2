package com.mobile.tcsm.jsonbean;

/**
 * Answer of /api/friend/getdetail: {result, data:[{user_id, name, sign, phone, email, birthday,
 * gender, image_url, original_image_url, company, company_industry_id, community_id, job,
 * city_id, district_id, hometown_city_id, supply_industry_level, demand_industry_level,
 * product_id, product_name, product_image_url, percentage, is_company_authenticated,
 * is_person_authenticated, friendship, mobile_visibility, email_visibility,
 * hobbies:[{hobby_id}]}]}. The fields are those of UserDetail.Data plus friendship and the two
 * visibility flags.
 */
public class PersonDetailData {

	public String result;
	public Detail[] data;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public Detail[] getData() {
		return data;
	}

	public void setData(Detail[] data) {
		this.data = data;
	}

	public class Detail {
		public String user_id, name, sign, phone, email, birthday, gender, image_url,
				original_image_url, company, company_industry_id, community_id, job, city_id,
				district_id, hometown_city_id, supply_industry_level, demand_industry_level,
				product_id, product_name, product_image_url, percentage,
				is_company_authenticated, is_person_authenticated, friendship,
				mobile_visibility, email_visibility;
		public Hobbies[] hobbies;

		public class Hobbies {
			public String hobby_id;
		}
	}
}
