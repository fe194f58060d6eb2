package com.mobile.tcsm.common;

import com.mobile.tcsm.jsonbean.UserDetail;

/**
 * 当前登录用户的详情
 */
public class CommonUserDetail {

	/**
	 * Set after login (or restored from "seriableSpf" on auto login).
	 */
	public static UserDetail userdetail;

}
