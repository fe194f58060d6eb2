/*
 * Pairs an int icon with a shareType label; the only constructor takes both, so there is no
 * no-argument construction.
 */
package com.mobile.tcsm.jsonbean;

public class BeanShareType {

	int icon;
	/**
	 * Package-private, so code outside this package goes through the getters and setters.
	 */
	String shareType;

	public int getIcon() 
	{
		return icon;
	}

	public void setIcon(int icon) 
	{
		this.icon = icon;
	}

	public String getShareType() 
	{
		return shareType;
	}

	public void setShareType(String shareType) 
	{
		this.shareType = shareType;
	}

	public BeanShareType(int icon, String shareType)
	{
		super();
		this.icon = icon;
		this.shareType = shareType;
	}
}
