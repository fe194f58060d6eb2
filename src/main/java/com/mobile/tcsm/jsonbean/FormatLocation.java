/*
 * Holds a location lookup reply: a status string and a result with address text, a lat/lng pair
 * and address parts.
 */
package com.mobile.tcsm.jsonbean;

public class FormatLocation {
	public String status;
	/**
	 * The field and its type share the name result.
	 */
	public result result;

	public class result {
		public String business, formatted_address, cityCode;
		public location location;
		public addressComponent addressComponent;

		public class location {
			/**
			 * Coordinates are strings and need parsing to numbers.
			 */
			public String lat, lng;
		}

		public class addressComponent {
			public String city, district, province, street, street_number;
		}
	}
}
