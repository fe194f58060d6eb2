/*
 * Holds a community message reply: result plus flat communityMessage rows.
 */
package com.mobile.tcsm.jsonbean;

public class CommunityMessage {
	/**
	 * 圈子消息界面
	 */

	public String result;
	public communityMessage[] data;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public communityMessage[] getData() {
		return data;
	}

	public void setData(communityMessage[] data) {
		this.data = data;
	}

	/**
	 * type is a string with no checks here; each row also carries its message_id, community_id and
	 * user_id.
	 */
	public class communityMessage {
		public String type, image_id, image_url, name, message_id, message,
				community_id, user_id;

	}
}
