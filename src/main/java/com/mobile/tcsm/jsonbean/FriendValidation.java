/*
 * Holds friend requests: result plus friendValidation rows naming the sender, invitation, image
 * and message.
 */
package com.mobile.tcsm.jsonbean;

public class FriendValidation {

	public String result;
	public friendValidation[] data;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public friendValidation[] getData() {
		return data;
	}

	public void setData(friendValidation[] data) {
		this.data = data;
	}

	public class friendValidation {
		/**
		 * invitation_id and sender_id are both kept as text.
		 */
		public String sender_id, invitation_id, image_id, image_url, name, message;
	}
}
