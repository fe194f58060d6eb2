/*
 * Holds new-comment counts: result plus NewComments rows of image, name and count.
 */
package com.mobile.tcsm.jsonbean;

public class NewCommentCount {
	/**
	 * 动态详情的评论
	 *
	 */
	public String result;
	public NewComments[] data;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public NewComments[] getData() {
		return data;
	}

	public void setData(NewComments[] data) {
		this.data = data;
	}

	public class NewComments {
		/**
		 * count is a string, so summing needs Integer.parseInt on each value.
		 */
		public String image_id, image_url, name, count;

	}
}
