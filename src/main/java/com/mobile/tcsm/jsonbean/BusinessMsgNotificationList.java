/*
 * Holds a notification summary: result, a total string and NotificationData entries, each with
 * message fields and optional chat and reminder arrays.
 */
package com.mobile.tcsm.jsonbean;

public class BusinessMsgNotificationList {
	/**
	 * 聚合
	 */

	public String result;
	public NotificationData[] data;
	/**
	 * total is kept apart from data, so it need not equal data.length; it is text and has to be
	 * parsed before counting.
	 */
	public String total;

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public NotificationData[] getData() {
		return data;
	}

	public void setData(NotificationData[] data) {
		this.data = data;
	}

	/**
	 * Each entry carries count and new_updates as strings, beside either or both nested arrays;
	 * any array left unset stays null, so readers check before looping.
	 */
	public class NotificationData {
		public String count;
		public String time;
		public String formatted_time;
		public String new_updates;
		public String type;
		public String message;

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		/**
		 * The field and the class are both named chat, which Java allows since types and fields
		 * live in separate namespaces.
		 */
		public chat[] chat;
		public reminder[] reminder;

		public class chat {
			public String title, message, formatted_time, logo_id, user_id, chat_id, time,
					image_url, message_type, logo_url, image_id, community_id, count;

		}

		public class reminder {
			public String title, formatted_time, count, time, image_id, image_url, message,
					community_id, message_type;
		}

	}

}
