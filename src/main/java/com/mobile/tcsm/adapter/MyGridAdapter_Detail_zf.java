package com.mobile.tcsm.adapter;

import android.content.Context;

import com.mobile.tcsm.jsonbean.DynamicDetail;

/**
 * MyGridAdapter for the images of the forwarded (转发) dynamic on the detail screen.
 */
public class MyGridAdapter_Detail_zf extends MyGridAdapter {

	private DynamicDetail.InfoList.refer.image[] images;

	public MyGridAdapter_Detail_zf(DynamicDetail.InfoList.refer.image[] images,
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
