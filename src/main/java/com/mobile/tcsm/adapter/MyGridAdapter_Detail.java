package com.mobile.tcsm.adapter;

import android.content.Context;

import com.mobile.tcsm.jsonbean.DynamicDetail;

/**
 * MyGridAdapter for the images of the dynamic shown on the detail screen.
 */
public class MyGridAdapter_Detail extends MyGridAdapter {

	private DynamicDetail.InfoList.image[] images;

	public MyGridAdapter_Detail(DynamicDetail.InfoList.image[] images,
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
