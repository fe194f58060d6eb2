package com.mobile.tcsm.jsonbean;

/**
 * Answer of /api/phonebook/listbygroup (with or without search_key): {result, data:[{group_id,
 * group_name, users:[{stored_user_id, name, image_url, company_name, job, industry_id, coc_id,
 * coc_name, association_id, association_name, is_company_authenticated,
 * is_person_authenticated}]}]}. isseleted is the local check state of the member pickers.
 */
public class PhoneBook {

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
		public String group_id, group_name;
		public ChildData[] users;

		public String getGroup_name() {
			return group_name;
		}

		public ChildData[] getUsers() {
			return users;
		}

		public class ChildData {
			public String stored_user_id, name, image_url, company_name, job, industry_id,
					coc_id, coc_name, association_id, association_name,
					is_company_authenticated, is_person_authenticated;
			public boolean isseleted;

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

			public void setIsseleted(boolean isseleted) {
				this.isseleted = isseleted;
			}
		}
	}
}
