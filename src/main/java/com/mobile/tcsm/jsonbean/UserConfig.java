package com.mobile.tcsm.jsonbean;

/**
 * Answer of /api/userconfig/get: {result, data:{mobile_visibility, email_visibility,
 * friend_verification, personal_reminder, community_reminder}}. data is one object, not an array.
 */
public class UserConfig {

	public String result;
	public Data data;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data {
		public String mobile_visibility, email_visibility, friend_verification,
				personal_reminder, community_reminder;
	}
}
