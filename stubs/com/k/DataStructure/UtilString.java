/*
 * Small replacement written for this project for the private helper library com.k (not served by
 * any package registry), from its callers.
 */
package com.k.DataStructure;

public class UtilString {

	/** True for null or "". */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
