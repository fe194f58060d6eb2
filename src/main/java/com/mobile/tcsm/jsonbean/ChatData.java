package com.mobile.tcsm.jsonbean;

import java.io.File;

/**
 * Answer of /api/chat/list, /api/communitychat/list and /api/npcchat/list: {result, has_more,
 * system:{content, create_time} (optional), data:[{formatted_time, chat:[message]}]}, where a
 * message is {chat_id, sender_id, sender_name, receiver_id, community_id, type ("1" text, "2"
 * voice, "3" picture), type_id, content, duration, image_id, image_url, original_image_url,
 * create_time}. has_more "0" ends paging; result "4" means no more messages. The same message
 * shape answers /api/chat/add, /api/communitychat/add and /api/npcchat/add (PersonalChat,
 * CommunityChat, NPCChat).
 */
public class ChatData {

	public String result, has_more;
	public SystemNotice system;
	public DataActivity[] data;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getHas_more() {
		return has_more;
	}

	public SystemNotice getSystem() {
		return system;
	}

	public DataActivity[] getData() {
		return data;
	}

	public void setData(DataActivity[] data) {
		this.data = data;
	}

	public class SystemNotice {
		public String content, create_time;

		public String getContent() {
			return content;
		}

		public String getCreate_time() {
			return create_time;
		}
	}

	public class DataActivity {
		public String formatted_time;
		public ChatContent[] chat;

		public String getFormatted_time() {
			return formatted_time;
		}

		public ChatContent[] getChat() {
			return chat;
		}

		/**
		 * One message. group_time and unRead are set by the app (section time, unheard voice);
		 * file, uploading and failed only belong to a message being sent and are not in the JSON.
		 */
		public class ChatContent {
			public String id, chat_id, sender_id, sender_name, receiver_id, community_id, type,
					content, duration, image_id, image_url, original_image_url, create_time,
					group_time, unRead;
			public int type_id;
			private transient File file;
			private transient boolean uploading, failed;

			public String getId() {
				return id;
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

			public String getReceiver_id() {
				return receiver_id;
			}

			public String getCommunity_id() {
				return community_id;
			}

			public String getType() {
				return type;
			}

			public void setType(String type) {
				this.type = type;
			}

			public int getType_id() {
				return type_id;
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

			public String getImage_url() {
				return image_url;
			}

			public String getOriginal_image() {
				return original_image_url;
			}

			public void setOriginal_image(String original_image) {
				this.original_image_url = original_image;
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

			public void setUnRead(String unRead) {
				this.unRead = unRead;
			}

			public File getFile() {
				return file;
			}

			public void setFile(File file) {
				this.file = file;
			}

			public boolean isUploading() {
				return uploading;
			}

			public void setUploading(boolean uploading) {
				this.uploading = uploading;
			}

			public boolean isFailed() {
				return failed;
			}

			public void setFailed(boolean failed) {
				this.failed = failed;
			}
		}
	}
}
