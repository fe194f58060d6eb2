/*
 * Member list answer shared by two endpoints, held in public String fields named like the JSON
 * keys.
 */
package com.mobile.tcsm.jsonbean;

/**
 * Answer of /api/communitymember/list and /api/activity/listparticipants: {result,
 * data:[{member_user_id, user_id, community_id, name, image_url, company_name, job,
 * industry_id, coc_name, association_id, association_name, is_company_authenticated,
 * is_person_authenticated}]}.
 */
public class CommunityMembrtList {

	public String result;
	public ComMemberList[] data;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public ComMemberList[] getData() {
		return data;
	}

	public void setData(ComMemberList[] data) {
		this.data = data;
	}

	/**
	 * A non-static inner class, so building one in code needs a CommunityMembrtList instance.
	 */
	public class ComMemberList {
		/**
		 * member_user_id and user_id are separate fields with separate getters, so callers pick
		 * which one to read.
		 */
		public String member_user_id, user_id, community_id, name, image_url, company_name,
				job, industry_id, coc_name, association_id, association_name,
				is_company_authenticated, is_person_authenticated;

		/**
		 * Getters cover nine fields; association_id, association_name and both authentication
		 * flags are read straight from the public fields.
		 */
		public String getMember_user_id() {
			return member_user_id;
		}

		public String getUser_id() {
			return user_id;
		}

		/**
		 * Lowercase c as it stands; callers must use this exact name.
		 */
		public String getcommunity_id() {
			return community_id;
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
	}
}
