/*
 * Holds one row of the business-message list as plain strings, written through setters and read
 * back through getters. Nothing is parsed or checked here, so every value reads back exactly as it
 * was set, and any field never set reads back as null. Which ids and urls are filled depends on
 * the caller that builds the row from each notification entry.
 */
package com.mobile.tcsm.jsonbean;

/**
 * Not a server answer: one row of the business-message list, flattened by
 * Tabs_BusinessMessFragment from the chat/reminder entries of BusinessMsgNotificationList
 * (/api/notification/getlatest). type is the entry type ("2" chat, "3"/"5" reminder, "4"/"6"
 * single entry), message_type the chat or reminder kind.
 */
public class ShangXinModel {

	/**
	 * Every value is text, including count and time, so no number or date parsing happens in this
	 * class.
	 */
	private String type, message_type, title, message, formatted_time, time, count, chat_id,
			user_id, community_id, image_id, image_url, logo_id, logo_url;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMessage_type() {
		return message_type;
	}

	public void setMessage_type(String message_type) {
		this.message_type = message_type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getFormatted_time() {
		return formatted_time;
	}

	public void setFormatted_time(String formatted_time) {
		this.formatted_time = formatted_time;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * count is held as text, not a number; a caller that compares or adds counts has to convert it
	 * itself.
	 */
	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	/**
	 * chat_id, user_id and community_id are independent slots; nothing here ties one of them to a
	 * given type value.
	 */
	public String getChat_id() {
		return chat_id;
	}

	public void setChat_id(String chat_id) {
		this.chat_id = chat_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getCommunity_id() {
		return community_id;
	}

	public void setCommunity_id(String community_id) {
		this.community_id = community_id;
	}

	public void setImage_id(String image_id) {
		this.image_id = image_id;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public void setLogo_id(String logo_id) {
		this.logo_id = logo_id;
	}

	public String getLogo_url() {
		return logo_url;
	}

	public void setLogo_url(String logo_url) {
		this.logo_url = logo_url;
	}
}
