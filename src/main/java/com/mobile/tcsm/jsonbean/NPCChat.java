package com.mobile.tcsm.jsonbean;

/**
 * Answer of /api/npcchat/add: {result, data:[message]}, the sent message as the server stored it, in
 * the message shape of ChatData (chat_id, create_time, content, duration, type, sender_id,
 * receiver_id, original_image_url, ...).
 */
public class NPCChat {

	public String result;
	public ChatData.DataActivity.ChatContent[] data;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public ChatData.DataActivity.ChatContent[] getData() {
		return data;
	}

	public void setData(ChatData.DataActivity.ChatContent[] data) {
		this.data = data;
	}
}
