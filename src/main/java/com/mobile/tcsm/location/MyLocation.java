/*
 * Turns a latitude and longitude into address text. Each public method fetches the geocoder JSON
 * for the point and rewrites its result object into a one-element array with makeResults. It then
 * reads fields from element 0: province, city and district; the formatted address; or province and
 * city. getAddress also stores the city and district in static fields that MyCityActivity clears.
 */
package com.mobile.tcsm.location;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reverse geocoding through the geocoder of the server at RequestDataManager.pathUrl. Each public
 * method makes one blocking HTTP request, so it must run off the main thread. Failures end as an
 * empty string.
 */
public class MyLocation {
	/**
	 * Written only by getAddress after a successful parse. When parsing fails they keep their
	 * earlier values.
	 */
	public static String mycityname;
	public static String mydistrictname;
	/**
	 * Returns "province city district", joined by single spaces.
	 */
	public String getAddress(String latitude,String longitude){
		//调用方法
		String Json = getJsonLocation(latitude,longitude);
		return getLocation(makeResults(Json));
	}
	
	public String getFormattedAddress(String latitude,String longitude){
		String Json = getJsonLocation(latitude,longitude);
		return getFormattedLocation(makeResults(Json));
	}
	
	/**
	 * Returns "province city", with no district.
	 */
	public String gethometownAddress(String latitude,String longitude){
		String Json = getJsonLocation(latitude,longitude);
		return gethometownLocation(makeResults(Json));
	}
	
	//根据经纬度 调用百度地图得到json串
	private String getJsonLocation(String latitude,String longitude){
		// The coordinates go into the query in the order latitude, longitude, exactly as passed
		// and without encoding.
		String searchURS = com.mobile.tcsm.services.RequestDataManager.pathUrl + "/geocoder?location="+latitude+","+longitude+"&output=json";
		HttpClient HTClient = new DefaultHttpClient();
		HttpGet Hgt = new HttpGet(searchURS);
		String strback ="";
		BufferedReader reader = null;
		try {
			HttpResponse Hrs = HTClient.execute(Hgt);
			HttpEntity entity =  Hrs.getEntity();
			reader = new BufferedReader(new InputStreamReader(entity.getContent()));
			String line;
			// Lines are joined without separators. An error during reading returns what was read
			// so far, and a failed request returns "".
			while ((line = reader.readLine()) != null) {
				strback +=line;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
			// Runs on every path, so each call uses its own client and leaves no connection open.
			HTClient.getConnectionManager().shutdown();
		}
		return strback;
	}
	
	//改约返回的json串 把前后多余的字符去掉
	private String makeResults(String results) {
		// Wraps the value after the "result" key in brackets so it parses as an array; 8 covers
		// the six letters plus the closing quote and colon. For {"s":0,"result":{"x":1}} the
		// pieces are {"s":0,"result": then [ then {"x":1} then ]}, which gives
		// {"s":0,"result":[{"x":1}]}. The last character is dropped, so the input must end with
		// its outer brace. An empty input throws here and yields "".
		String dystr="";
		try {
			dystr = results.substring(0, results.indexOf("result")+8)+"["+results.substring(results.indexOf("result")+8,results.length()-1)+"]}";
		} catch (Exception e) {
			
		}
		return dystr;
	}
	
	//获取地理位置
	private String getLocation(String result) {
		String  cccc  ="";
		try {
			JSONObject jason;
			jason = new JSONObject(result);
			// getString throws when a key is missing, so all of these keys must be present.
			// Otherwise the JSONException is caught and the method returns "" without touching the
			// static fields.
			JSONObject obj =  jason.getJSONArray("result").getJSONObject(0);
			String formatted_address = obj.getString("formatted_address");
			String business =   obj.getString("business");
			String cityCode =    obj.getString("cityCode");
			JSONObject addressComponent =   obj.getJSONObject("addressComponent");
			String province =addressComponent.getString("province");
			String city =  addressComponent.getString("city");
			String district =  addressComponent.getString("district");
			mycityname = city;
			mydistrictname = district;
			cccc = province +" "+ city +" " + district ;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return cccc;
	}
	
	//获取地理位置
	private String getFormattedLocation(String result) {
		String  formatted_address  ="";
		try {
			JSONObject jason;
			jason = new JSONObject(result);
			JSONObject obj =  jason.getJSONArray("result").getJSONObject(0);
			// A missing key or an empty input ends in the catch, and the method returns "".
			formatted_address = obj.getString("formatted_address");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return formatted_address;
	}
	
	//获取地理位置 出生地定位
		private String gethometownLocation(String result) {
			String  cccc  ="";
			try {
				JSONObject jason;
				jason = new JSONObject(result);
				JSONObject obj =  jason.getJSONArray("result").getJSONObject(0);
				// Needs only addressComponent with province and city; a reply without them returns
				// "".
				JSONObject addressComponent =   obj.getJSONObject("addressComponent");
				String province =addressComponent.getString("province");
				String city =  addressComponent.getString("city");
				cccc = province +" "+ city ;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return cccc;
		}
}
