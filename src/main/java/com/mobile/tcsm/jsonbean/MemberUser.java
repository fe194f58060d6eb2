/*
 * Holds a grouped member list: result plus GroupData sections, each a title with its users array.
 */
package com.mobile.tcsm.jsonbean;

public class MemberUser {

	public String result;
	public GroupData[] data;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public GroupData[] getData() {
		return data;
	}

	public void setData(GroupData[] data) {
		this.data = data;
	}

	public class GroupData {
		public String title_name, title_id;
		/**
		 * users holds ChildData, a different class from AllPhoneBookOfFrequency users despite
		 * similar fields.
		 */
		public ChildData[] users;

		public class ChildData {
			public String name, image_id, image_url, company_name, job, member_user_id,
					industry_id, association_id, coc_id, coc_name, association_name,
					is_company_authenticated, is_person_authenticated;
			/**
			 * A boolean that starts false and is changed only by whatever sets it.
			 */
			public boolean isseleted;
		}
	}
}
