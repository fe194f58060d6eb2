/*
 * Holds one activity-detail reply: a result string plus an array of DataActivity records, each
 * with the activity's text fields and two arrays of img entries. Every value is a String,
 * including latitude, longitude and total, so any arithmetic needs parsing first.
 */
package com.mobile.tcsm.jsonbean;

public class ActivitDetail {

	public String result;
	public DataActivity[] data;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	/**
	 * Returns the stored array itself, not a copy, so changes to its elements show in this object
	 * too; it is null until set.
	 */
	public DataActivity[] getData() {
		return data;
	}

	public void setData(DataActivity[] data) {
		this.data = data;
	}

	public class DataActivity {
		public String user_id, title, address, time, image_id, image_url,
				date, is_open,total,city_id,user_name,job,company,association_id,
				industry_id,coc_id,district_id,is_shared,content,is_company_authenticated;
		public String is_person_authenticated,association_name,coc_name,latitude,longitude,joined;
		public img[] member_images;
		/**
		 * member_images and images both use img. img has accessors only for image_id and
		 * image_url, so its name and original_image_url are read through the fields.
		 */
		public img[] images;

		public class img {
			public String image_id, image_url,name,original_image_url;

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
		}
	}
}
