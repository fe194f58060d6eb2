/*
 * A plain bean: each of its 16 private fields has a matching getter and setter, and it has no
 * constructor of its own, so the default no-argument one lets the store create a row object and
 * then fill it by property. Nothing is checked on set, so any string, including null, is stored as
 * given.
 */
package com.mobile.tcsm.dbbean;

/**
 * One stored chat message, table MyChat of the FinalDb "tcsm.db" (one column per field). id is
 * the auto-increment key that ChitchatActivity pages by; type_id is 1 personal, 2 community, 3 NPC;
 * receiver_id / community_id are "-1" when not set; unRead is "true" for an unheard voice
 * message.
 */
public class MyChat {

	/**
	 * Stays 0 on an object built in code until the store gives it a key; rows read back carry the
	 * stored key.
	 */
	private int id;
	/**
	 * Every value here is a String, even times, the duration and the unRead flag, so readers
	 * compare them as text (unRead against "true") and parse numbers themselves.
	 */
	private String chat_id, sender_id, sender_name, receiver_id, community_id, type, content,
			duration, image_id, image_url, original_image, create_time, group_time, unRead;
	/**
	 * An int, unlike the String type field, so a row whose setter was never called reads 0, which
	 * is none of the chat kinds 1 to 3.
	 */
	private int type_id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getChat_id() {
		return chat_id;
	}

	public void setChat_id(String chat_id) {
		this.chat_id = chat_id;
	}

	public String getSender_id() {
		return sender_id;
	}

	public void setSender_id(String sender_id) {
		this.sender_id = sender_id;
	}

	public String getSender_name() {
		return sender_name;
	}

	public void setSender_name(String sender_name) {
		this.sender_name = sender_name;
	}

	public String getReceiver_id() {
		return receiver_id;
	}

	public void setReceiver_id(String receiver_id) {
		this.receiver_id = receiver_id;
	}

	public String getCommunity_id() {
		return community_id;
	}

	public void setCommunity_id(String community_id) {
		this.community_id = community_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getImage_id() {
		return image_id;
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

	/**
	 * Named original_image here, while ChatContent's field is original_image_url; ChatContent's
	 * getOriginal_image and setOriginal_image bridge the two names, so copying by getter and
	 * setter pairs lines up.
	 */
	public String getOriginal_image() {
		return original_image;
	}

	public void setOriginal_image(String original_image) {
		this.original_image = original_image;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getGroup_time() {
		return group_time;
	}

	public void setGroup_time(String group_time) {
		this.group_time = group_time;
	}

	/**
	 * Null when never set, so a row saved without setUnRead equals neither "true" nor any other
	 * flag text.
	 */
	public String getUnRead() {
		return unRead;
	}

	public void setUnRead(String unRead) {
		this.unRead = unRead;
	}

	public int getType_id() {
		return type_id;
	}

	public void setType_id(int type_id) {
		this.type_id = type_id;
	}
}
