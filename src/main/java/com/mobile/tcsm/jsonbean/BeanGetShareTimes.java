/*
 * Carries a share-count reply: result plus one Detail holding user_id and share_count, with
 * share_count as text.
 */
package com.mobile.tcsm.jsonbean;

import java.io.Serializable;

public class BeanGetShareTimes implements Serializable{
	/**
	 * 获取被分享的次数实体类
	 */
	public String result;
	public Detail data;
	
	/**
	 * Detail is a non-static inner class, so a serialized Detail also writes the enclosing
	 * BeanGetShareTimes it refers to.
	 */
	public class Detail implements Serializable{
		public String user_id;
		public String share_count;
		
		public String getShare_count() 
		{
			return share_count;
		}

		public void setShare_count(String share_count) 
		{
			this.share_count = share_count;
		}
		
	}

}
