/*
 * Community activity log; each DataList entry holds a time, its receivers and the content, all as
 * plain strings.
 */
package com.mobile.tcsm.jsonbean;

/**
 * Answer of /api/communitydynamic/list: {result, data:[{time, receivers, content}]}.
 */
public class CommunityDynamicList {

	public String result;
	public DataList[] data;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public DataList[] getData() {
		return data;
	}

	public void setData(DataList[] data) {
		this.data = data;
	}

	public class DataList {
		public String time, receivers, content;
	}
}
