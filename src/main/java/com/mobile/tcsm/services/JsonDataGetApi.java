/*
 * Parses a JSON string with a default Gson into an object of the same runtime class as the given
 * sample.
 */
package com.mobile.tcsm.services;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.k.app.Log;

public class JsonDataGetApi {

	@SuppressWarnings("unchecked")
	public static <T> T getObject(String data, T t) throws Exception {
		Log.w("服务端返回json："+data);
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
		T result = (T) gson.fromJson(data, t.getClass());
		return result;
	}

}
