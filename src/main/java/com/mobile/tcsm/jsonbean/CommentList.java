/*
 * Holds a comment-list reply: result plus a List of comment objects, each with its own text, an
 * optional sharing, images and a refer to another post.
 */
package com.mobile.tcsm.jsonbean;

import java.util.List;

public class CommentList {

	/**
	 * A List rather than an array; getData returns this same list, so edits through it change this
	 * object.
	 */
	public List<comment> data;
	public String result;

	public List<comment> getData() {
		return data;
	}

	public void setData(List<comment> list) {
		this.data = list;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public class comment {
		public String comment_content, comment_create_time, comment_id,
				comment_user_id, comment_user_image_id, comment_user_image_url,
				comment_user_name, content, dynamic_id, type;
		/**
		 * sharing, images and refer stay null when never set, so readers check each before use.
		 */
		public share sharing;
		public List<image> images;
		public refer refer;

		public class image {
			public String image_id, image_url, original_image_url,
					square_image_url;
		}

		public class share {
			public String activity_id, address, image_id, image_url, title, time;
		}

		/**
		 * refer declares its own image and share classes, which shadow comment.image and
		 * comment.share inside it; refer.images therefore holds refer.image objects, a separate
		 * type from comment.image.
		 */
		public class refer {
			public String dynamic_id, user_name, content;
			public share sharing;
			public List<image> images;

			public class image {
				public String image_id, image_url, original_image_url,
						square_image_url;
			}

			public class share {
				public String activity_id, address, image_id, image_url, title,
						time;
			}
		}
	}
}
