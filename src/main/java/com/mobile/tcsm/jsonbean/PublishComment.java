/*
 * Maps the reply to posting a comment: a result code string plus a data array whose entries each
 * hold one comment_id string.
 */
package com.mobile.tcsm.jsonbean;

/**
 * Answer of /api/userdynamic/addcomment: {result, data:[{comment_id}]}.
 */
public class PublishComment {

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
		public String comment_id;
	}
}
