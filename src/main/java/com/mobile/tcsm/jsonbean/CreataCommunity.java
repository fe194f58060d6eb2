/*
 * One shape answers both endpoints, so the company-authentication answer is also read through
 * community_id.
 */
package com.mobile.tcsm.jsonbean;

/**
 * Answer of /api/community/add and /api/companyauthentication/add:
 * {result, data:[{community_id}]}.
 */
public class CreataCommunity {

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
		public String community_id;

		public String getcommunity_id() {
			return community_id;
		}
	}
}
