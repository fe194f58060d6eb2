/*
 * Version-check answer; version, is_forced and url are all Strings, so the forced flag is compared
 * as text.
 */
package com.mobile.tcsm.jsonbean;

/**
 * Answer of /api/currentversion/check: {result, data:[{version, is_forced, url}]}.
 */
public class AndroidUpdate {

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
		public String version, is_forced, url;
	}
}
