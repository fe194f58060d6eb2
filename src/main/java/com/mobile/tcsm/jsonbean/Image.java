/*
 * Upload answer; image_id is the String id the server gives the uploaded image.
 */
package com.mobile.tcsm.jsonbean;

/**
 * Answer of /api/image/upload: {result, data:[{image_id}]}.
 */
public class Image {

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
		public String image_id;
	}
}
