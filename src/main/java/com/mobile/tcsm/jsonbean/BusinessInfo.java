/*
 * Holds a business-listing reply: result plus BusinessData rows of name, company, image and time
 * text.
 */
package com.mobile.tcsm.jsonbean;

public class BusinessInfo {

	public String result;
	public BusinessData[] data;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public BusinessData[] getData() {
		return data;
	}

	public void setData(BusinessData[] data) {
		this.data = data;
	}

	public class BusinessData {
		/**
		 * formatted_time and industry_level are stored as given, with no parsing or checks here.
		 */
		public String name,image_id, company, formatted_time,industry_level,image_url,user_id;
	
	}
}
