package com.mobile.tcsm.jsonbean;

import java.io.Serializable;

/**
 * Answer of /api/community/getdetail: {result, data:[{name, type_id, industry_id, notice, intro,
 * city_id, district_id, manager_id, manager_name, image_url, logo_id, logo_url, is_open,
 * membership, images:[{image_id, image_url, original_image_url}], member_images:[{name,
 * image_url}]}]}. Serializable because the edit screen keeps it in a Bundle.
 */
public class AboutCommunity implements Serializable {

	private static final long serialVersionUID = 1L;

	public String result;
	public AboutData[] data;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public AboutData[] getData() {
		return data;
	}

	public void setData(AboutData[] data) {
		this.data = data;
	}

	public class AboutData implements Serializable {
		private static final long serialVersionUID = 1L;

		public String name, type_id, industry_id, notice, intro, city_id, district_id,
				manager_id, manager_name, image_url, logo_id, logo_url, is_open, membership;
		public ShowImgs[] images;
		public Member_images[] member_images;

		public class ShowImgs implements Serializable {
			private static final long serialVersionUID = 1L;

			public String image_id, image_url, original_image_url;
		}

		public class Member_images implements Serializable {
			private static final long serialVersionUID = 1L;

			public String name, image_url;
		}
	}
}
