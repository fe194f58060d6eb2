/*
 * Holds a community list: result plus DataCommunity rows of id, name and image reference.
 */
package com.mobile.tcsm.jsonbean;

public class Community {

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
		public String community_id, name, image_id, image_url;

	}
}
