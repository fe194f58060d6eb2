/*
 * Holds a list reply: a result string plus DataActivity rows with ids, title, place, date, time
 * and distance, all kept as strings.
 */
package com.mobile.tcsm.jsonbean;

public class Activity {

	public String result;
	public DataActivity[] data;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public DataActivity[] getData() {
		return data;
	}

	public void setData(DataActivity[] data) {
		this.data = data;
	}

	/**
	 * Non-static inner class, so building one by hand needs an Activity instance, as in outer.new
	 * DataActivity().
	 */
	public class DataActivity {
		public String activity_id, user_id, title, address, date, time, distance, image_id,
				image_url;

	}
}
