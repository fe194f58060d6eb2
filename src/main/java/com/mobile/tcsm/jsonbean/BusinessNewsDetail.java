package com.mobile.tcsm.jsonbean;

/**
 * Answer of /api/news/getdetail: {result, data:[{title, formatted_time, content,
 * images:[{image_url, width, height}]}]}. width and height are numbers.
 */
public class BusinessNewsDetail {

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
		public String title, formatted_time, content;
		public Images[] images;

		public class Images {
			public String image_url;
			public int width, height;
		}
	}
}
