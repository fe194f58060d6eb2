package com.mobile.tcsm.jsonbean;

/**
 * Not a request answer: the JSON content of an XG push text message, {user_id, message}, read by
 * receiver.XGMessageReceiver.
 */
public class PushMsg {

	public String user_id, message;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
