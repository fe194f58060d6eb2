/*
 * Holds a demand list reply: result plus DataDeMand rows with ids, name, distance, company and
 * image.
 */
package com.mobile.tcsm.jsonbean;

public class DeMand {

	public String result;
	public DataDeMand[] data;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public DataDeMand[] getData() {
		return data;
	}

	public void setData(DataDeMand[] data) {
		this.data = data;
	}

	public class DataDeMand {
		public String id, user_id, name, distance, image_id, image_url, industry_level4,
				company;
		/**
		 * update_time is a plain string, so ordering by it needs parsing first.
		 */
		public String update_time;

	}
}
