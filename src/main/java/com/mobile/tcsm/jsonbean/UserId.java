/*
 * Maps the account replies: a result code string plus a data array of entries, each giving
 * user_id, user_name and image_url as strings.
 */
package com.mobile.tcsm.jsonbean;

/**
 * Answer of /api/user/login, /api/user/register and /api/user/resetpassword:
 * {result, data:[{user_id, user_name, image_url}]}.
 */
public class UserId {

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

	/**
	 * Inner, non-static class, so each Data belongs to an enclosing UserId instance; it is read
	 * only through its three getters.
	 */
	public class Data {
		public String user_id, user_name, image_url;

		public String getUser_id() {
			return user_id;
		}

		public String getUser_name() {
			return user_name;
		}

		public String getImage_url() {
			return image_url;
		}
	}
}
