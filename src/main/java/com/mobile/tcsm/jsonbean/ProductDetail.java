/*
 * Holds a product-detail reply: result plus DataActivity entries with seller, industry levels,
 * desc and an images array.
 */
package com.mobile.tcsm.jsonbean;

public class ProductDetail {
	/**
	 * 商圈的产品详情的json
	 * 
	 */
	public String result;
	/**
	 * This DataActivity is ProductDetail.DataActivity, a distinct type from the same-named classes
	 * in ActivitDetail and Activity.
	 */
	public DataActivity[] data;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public DataActivity[] getData() {
		return data;
	}

	public void setData(DataActivity[] data) {
		this.data = data;
	}

	public class DataActivity {

		public String name, price, user_name, job, user_id, image_id, image_url,
				model_id, city_id, district_id, association_id, coc_id, industry_id,
				industry_level1, industry_level2, industry_level3, industry_level4,
				is_company_authenticated, is_person_authenticated, coc_name, company,
				association_name, desc;
		public images[] images;

		/**
		 * Each image carries a display url and an original_image_url.
		 */
		public class images {
			public String image_id, image_url, original_image_url;
		}
	}
}
