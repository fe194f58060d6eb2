/*
 * Small replacement written for this project for the private helper library com.cy (not served by
 * any package registry), from its callers: hands requests on to OkHttp 2.7.5 with one shared client.
 */
package com.cy.http;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

public class UtilOkHttp {

	private static final OkHttpClient CLIENT = new OkHttpClient();

	/** Sends request asynchronously; callback runs on OkHttp's worker thread. */
	public static void enqueue(Request request, Callback callback) {
		CLIENT.newCall(request).enqueue(callback);
	}
}
