/*
 * Posts a form to RequestDataManager.pathUrl plus requestUrl without blocking, and the result
 * reaches responseCallback. Each request carries a random nonce, the current time in milliseconds
 * and a signature computed from both by getSecurityCode. The caller's params are added after these
 * three fields.
 */
package com.mobile.tcsm.utils;

import com.cy.http.UtilOkHttp;
import com.mobile.tcsm.services.RequestDataManager;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UtilHttp {
	
	public static void enqueue(String requestUrl, HashMap<String, String> params, Callback responseCallback) {
		
		FormEncodingBuilder formBuilder = new FormEncodingBuilder();
		String nonce = String.valueOf(Tool.getRandomLong());
		Date d = new Date();
		long timestemp = d.getTime();
		formBuilder.add("nonce", nonce)
				.add("signature", RequestDataManager.getSecurityCode(timestemp, nonce))
				.add("timestamp", String.valueOf(timestemp));
		// Null params sends only the nonce, signature and timestamp fields.
		if (params!=null) {
			
			for (Map.Entry<String, String> entry : params.entrySet()) {
				formBuilder.add(entry.getKey(), entry.getValue());
			}
			
		}
		RequestBody formBody = formBuilder.build();
		Request request = new Request.Builder()
			.url(RequestDataManager.pathUrl + requestUrl)
			.post(formBody)
			.build();
		UtilOkHttp.enqueue(request, responseCallback);
	}
	
}
