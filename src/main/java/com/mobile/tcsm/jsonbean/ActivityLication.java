/*
 * Holds a reply listing activity messages: a result string and an array of flat ActivityDetail
 * records.
 */
package com.mobile.tcsm.jsonbean;

public class ActivityLication {

	public String result;
	public ActivityDetail[] data;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public ActivityDetail[] getData() {
		return data;
	}

	public void setData(ActivityDetail[] data) {
		this.data = data;
	}

	/**
	 * Each record is flat, with no nested arrays; type and message are plain strings, and any
	 * meaning given to type values lies with the reader.
	 */
	public class ActivityDetail {
		public String activity_id;
		public String image_id;
		public String image_url;
		public String message;
		public String message_id;
		public String name;
		public String title;
		public String type;
		public String user_id;
	}
}
