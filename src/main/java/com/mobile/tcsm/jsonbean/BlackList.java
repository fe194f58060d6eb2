/*
 * Blacklist answer held in public String fields named like the JSON keys; data is null if the key
 * is missing.
 */
package com.mobile.tcsm.jsonbean;

/**
 * Answer of /api/blacklist/list: {result, data:[{blacklisted_user_id, name, image_url, job,
 * company_name, industry_id, coc_id, coc_name, association_id, association_name,
 * is_company_authenticated, is_person_authenticated}]}.
 */
public class BlackList {

	public String result;
	public DataCommunity[] data;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public DataCommunity[] getData() {
		return data;
	}

	public void setData(DataCommunity[] data) {
		this.data = data;
	}

	public class DataCommunity {
		/**
		 * Getters cover only six fields; image_url, coc_id, association_id, association_name and
		 * both authentication flags are read as public fields.
		 */
		public String blacklisted_user_id, name, image_url, job, company_name, industry_id,
				coc_id, coc_name, association_id, association_name, is_company_authenticated,
				is_person_authenticated;

		/**
		 * The id of the blocked user, the key that identifies each row.
		 */
		public String getBlacklisted_user_id() {
			return blacklisted_user_id;
		}

		public String getName() {
			return name;
		}

		public String getJob() {
			return job;
		}

		public String getCompany_name() {
			return company_name;
		}

		public String getIndustry_id() {
			return industry_id;
		}

		public String getCoc_name() {
			return coc_name;
		}
	}
}
