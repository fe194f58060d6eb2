/*
 * Holds a personal profile with posts: result, then one InfoList with name, sign and image, whose
 * updates each carry text, images, a refer, comments and sharing. lineCount is the one int field,
 * not text.
 */
package com.mobile.tcsm.jsonbean;

import java.util.List;

public class UserBusinessInfoList {
	/**
	 * 圈子的个人详情界面(我的)
	 */

	public String result;
	/**
	 * One object, not an array.
	 */
	public InfoList data;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public InfoList getData() {
		return data;
	}

	public void setData(InfoList data) {
		this.data = data;
	}

	public class InfoList {

		public String name, sign, image_id, image_url, user_id;

		public update[] updates;

		public class update {
			public String content, create_time, dynamic_id, type, user_id,
					user_image_id, user_image_url, user_name;
			/**
			 * An int that starts at 0 and has no text counterpart; its value comes from whatever
			 * code sets it.
			 */
			public int lineCount;
			public image[] images;
			/**
			 * The field is named refer but its type is refe; renaming the field changes what the
			 * field name matches.
			 */
			public refe refer;
			/**
			 * comments is a List that stays null until set; each comment may carry a replied
			 * user's id, image and name.
			 */
			public List<comment> comments;
			public share sharing;

			public class comment {
				public String comment_content, comment_id, comment_user_id,
						comment_user_image_id, comment_user_image_url,
						comment_user_name, replied_user_id, replied_user_image_id,
						replied_user_image_url, replied_user_name;
			}

			public class image {
				public String image_id, image_url, original_image_url,
						square_image_url;
			}

			public class share {
				public String title, activity_id, address, image_id, image_url, time;
			}

			/**
			 * refe declares its own share and image, shadowing those of update, so refer.images
			 * and images hold different types.
			 */
			public class refe {
				public String dynamic_id, user_id, user_name, content;
				public image[] images;
				public share sharing;

				public class share {
					public String title, activity_id, address, image_id, image_url,
							time;
				}

				public class image {
					public String image_id, image_url, original_image_url,
							square_image_url;
				}

			}
		}
	}
}
