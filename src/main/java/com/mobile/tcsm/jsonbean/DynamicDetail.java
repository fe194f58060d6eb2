/*
 * Holds a post-detail reply: result plus InfoList entries. Each entry has the post text and
 * author, an optional shared activity, image array, a refer to another post and a list of
 * comments.
 */
package com.mobile.tcsm.jsonbean;

import java.util.List;

public class DynamicDetail {
	/**
	 * 自己的动态详情
	 *
	 */

	public String result;
	/**
	 * An array even though one post is shown, so readers take data[0] after checking data is not
	 * null and not empty.
	 */
	public InfoList[] data;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public InfoList[] getData() {
		return data;
	}

	public void setData(InfoList[] data) {
		this.data = data;
	}

	public class InfoList {

		public String content, create_time, type, dynamic_id, user_id, user_name,
				user_image_id, user_image_url;

		public share sharing;

		public image[] images;

		public refer refer;

		/**
		 * A List, unlike images, which is an array; both stay null until set.
		 */
		public List<comment> comments;

		public class share {
			public String activity_id, address, image_id, image_url, title, time;
		}

		public class image {
			public String image_id, image_url, original_image_url,
					square_image_url;
		}

		/**
		 * refer's nested share and image shadow the outer ones, so its fields use distinct types
		 * from InfoList.share and InfoList.image.
		 */
		public class refer {
			public String dynamic_id, user_id, content, user_name;

			public share sharing;

			public image[] images;

			public class share {
				public String activity_id, address, image_id, image_url, title,
						time;
			}

			public class image {
				public String image_id, image_url, original_image_url,
						square_image_url;
			}
		}

		/**
		 * Each comment may name a replied user; those two fields stay null for a comment that
		 * answers no one.
		 */
		public class comment {
			public String comment_id, comment_user_id, comment_content,
					comment_user_name;

			public String replied_user_id, replied_user_name;
		}
	}
}
