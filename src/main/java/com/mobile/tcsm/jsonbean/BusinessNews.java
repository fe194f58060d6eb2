/*
 * Holds a news reply: result plus NewsData groups, each a formatted_time with its news items.
 */
package com.mobile.tcsm.jsonbean;

public class BusinessNews {
	/**
	 * 商圈的商圈头条json
	 */

	public String result;
	public NewsData[] data;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public NewsData[] getData() {
		return data;
	}

	public void setData(NewsData[] data) {
		this.data = data;
	}

	public class NewsData {
		public String formatted_time;
		/**
		 * Each news item keeps is_top as text, with no boolean conversion here.
		 */
		public news[] news;

		public class news {
			public String title, image_id, image_url, is_top,news_id;
		}
	}
}
