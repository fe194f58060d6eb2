package com.mobile.tcsm.adapter;

import android.content.Context;

import com.mobile.tcsm.jsonbean.UserBusinessInfoList;

/**
 * MyGridAdapter for the images of a forwarded dynamic (update.refer.images), whose image class is
 * a separate one with the same fields.
 */
public class MyGridAdapter2 extends MyGridAdapter {

	private UserBusinessInfoList.InfoList.update.refe.image[] images;

	public MyGridAdapter2(UserBusinessInfoList.InfoList.update.refe.image[] images,
			Context context) {
		super(null, context);
		this.images = images;
	}

	@Override
	public int getCount() {
		return images == null ? 0 : images.length;
	}

	@Override
	public String getItem(int position) {
		// Same rule as MyGridAdapter: a lone image in full size, several as squares.
		return images.length == 1 ? images[position].image_url
				: images[position].square_image_url;
	}
}
