/*
 * Holds a product list reply: result plus DataProduct rows with name, price, image, id and
 * distance.
 */
package com.mobile.tcsm.jsonbean;

public class Product {

	public String result;
	public DataProduct[] data;

	public String getResult() 
	{
		return result;
	}

	public void setResult(String result) 
	{
		this.result = result;
	}

	public DataProduct[] getData()
	{
		return data;
	}

	public void setData(DataProduct[] data)
	{
		this.data = data;
	}

	public class DataProduct 
	{
		/**
		 * price and distance are text and must be parsed before any math.
		 */
		public String name, price, image_id, image_url, product_id, distance;

	}
}
