/*
 * Holds one company's profile with its posts: result, then a single userInfoList with name, sign
 * and image, carrying an updates array. Each update may share an activity, attach images and refer
 * to another post, which has its own sharing and images.
 */
package com.mobile.tcsm.jsonbean;

public class DynamicCompanyInfo {

	public String result;
	/**
	 * A single object rather than an array, unlike most replies here.
	 */
	public userInfoList data;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public userInfoList getData() {
		return data;
	}

	public void setData(userInfoList data) {
		this.data = data;
	}

	public class userInfoList {

		public String name, sign, image_id, image_url;

		/**
		 * Empty posts or a missing list leave updates null, not empty, unless something sets it.
		 */
		public update[] updates;

		public class update {

			public String content, create_time, type, dynamic_id;

			public share sharing;

			public image[] images;

			public refer refer;

			public class share {
				public String activity_id, address, image_id, image_url, title, time;
			}

			public class image {
				public String image_id, image_url, original_image_url,
						square_image_url;
			}

			/**
			 * refer declares its own share and image classes that shadow those of update, so
			 * refer.sharing and refer.images use separate types from update.sharing and
			 * update.images.
			 */
			public class refer {
				public String dynamic_id, content, user_name;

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
		}
	}
}
