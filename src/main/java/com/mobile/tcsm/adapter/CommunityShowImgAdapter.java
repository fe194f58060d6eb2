/*
 * Fills a grid with up to eight community pictures and, while there are fewer than eight, a
 * trailing add tile; a null array shows only that tile.
 */
package com.mobile.tcsm.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mobile.tcsm.jsonbean.AboutCommunity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivaren.samecitybusiness.R;

/**
 * 显示图片
 */

public class CommunityShowImgAdapter extends BaseAdapter {

	private AboutCommunity.AboutData.ShowImgs[] img;
	private Context c;
	private LayoutInflater inflater;

	public CommunityShowImgAdapter(Context c, AboutCommunity.AboutData.ShowImgs[] img, boolean isBitmap) {
		this.c = c;
		this.img = img;
		inflater = LayoutInflater.from(c);
	}

	/**
	 * For 3 images the grid has 4 cells and cell 3 is the add tile; with 8 images there is none.
	 */
	@Override
	public int getCount() {
		// 最多 8 张图片，未满时在末尾多出一个添加按钮
		return img != null ? (img.length == 8 ? img.length : img.length + 1) : 1;
	}

	@Override
	public Object getItem(int position) {
		return img[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated for every cell and convertView is ignored, so no earlier
		// picture or background carries over.
		View view = inflater.inflate(R.layout.show_image_gridview_item, null);
		ImageView iv = (ImageView) view.findViewById(R.id.showImage);

			if (img != null) {
				if (img.length == 8) {
					if (img[position].image_url != null && (img[position].image_url.contains("http://") || img[position].image_url.contains("https://"))) {
						ImageLoader.getInstance().displayImage(img[position].image_url, iv);
					} else {
						iv.setImageBitmap(BitmapFactory.decodeFile(img[position].image_url));
					}
				} else {
					if (position == img.length) {
						iv.setBackgroundResource(R.drawable.add);
					} else {
						if (img[position].image_url != null && (img[position].image_url.contains("http://") || img[position].image_url.contains("https://"))) {
							ImageLoader.getInstance().displayImage(img[position].image_url, iv);
						} else {
							iv.setImageBitmap(BitmapFactory.decodeFile(img[position].image_url));
						}
					}
				}
			} else {
				iv.setBackgroundResource(R.drawable.add);
			}

		return view;
	}

}
