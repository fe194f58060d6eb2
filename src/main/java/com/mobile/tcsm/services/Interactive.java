/*
 * Callback contract that MobileService drives for one request, with each method getting the
 * request's id.
 */
package com.mobile.tcsm.services;

public interface Interactive {

	   //执行线程前执行
	   public void onPreExecute(int id);
	   //在后台执行线程体
	   public Object doInBackground(Object param, int id);
	   //线程取消时执行
	   public void onCancelled(int id);
	   //执行完成后执行
	   public void onPostExecute(Object result, int id);
	   
}
