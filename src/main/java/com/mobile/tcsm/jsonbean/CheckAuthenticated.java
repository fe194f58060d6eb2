/*
 * Authentication-check answer; both flags are Strings, so callers compare their text rather than
 * read a boolean.
 */
package com.mobile.tcsm.jsonbean;

/**
 * Answer of /api/user/checkauthenticated:
 * {result, data:[{is_person_authenticated, is_company_authenticated}]}.
 */
public class CheckAuthenticated {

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
		public String is_person_authenticated, is_company_authenticated;
	}
}
