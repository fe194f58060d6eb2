/*
 * Shows the images of an activity being edited as square grid cells sized from the screen width.
 * An add cell follows the images while fewer than eight are present. The adapter is tied to
 * ActivityEditActivity: a delete click calls a fixed sequence of that activity's methods and
 * fields, ending with setAdapter. Each getView inflates a fresh cell.
 */
package com.mobile.tcsm.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mobile.tcsm.jsonbean.ActivitDetail;
import com.mobile.tcsm.ui.addressbook.ActivityEditActivity;
import com.mobile.tcsm.utils.ActivityUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivaren.samecitybusiness.R;

public class GridImagessAdapter extends BaseAdapter {

	private ActivityEditActivity activity;
	private LayoutInflater inflater;
	private ActivitDetail.DataActivity.img[] img;

	public GridImagessAdapter(ActivityEditActivity activity, ActivitDetail.DataActivity.img[] img) {
		this.activity = activity;
		this.img = img;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		// A null array gives one add cell. Exactly 8 images give 8 cells and no add cell.
		// Otherwise the count is length + 1, so 3 images give 4 cells, with the add cell at index
		// 3.
		int len = 1;
		if (img != null) {
			len = img.length == 8 ? img.length : img.length +1;
		}
		return len;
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
		View view = inflater.inflate(R.layout.show_image_gridview_item, null);
		ImageView iv = (ImageView) view.findViewById(R.id.showImage);
		RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout);
		ImageView deleteImg = (ImageView) view.findViewById(R.id.deleteImg);
		// Called before SCREEN_WIDTH is read below, so the width used is the one it sets.
		ActivityUtil.initScreenData(activity);
		// The width is the screen width minus three 2dp gaps and two 3dp margins, divided by 5
		// with integer division. If dip2px gives 6 and 9 on a 1080px screen, the result is (1080 -
		// 18 - 18) / 5 = 208px. The height is set equal to the width.
		ViewGroup.LayoutParams layoutLp = layout.getLayoutParams();

		//平分gridView
		layoutLp.width = (ActivityUtil.SCREEN_WIDTH - ActivityUtil.dip2px(activity, 2) * 3 - ActivityUtil
				.dip2px(activity, 3) * 2) / 5;
		layoutLp.height = layoutLp.width;
		layout.setLayoutParams(layoutLp);

		ViewGroup.LayoutParams imgLp = iv.getLayoutParams();
		// The image is 10dp narrower than its cell and kept square, leaving room around it inside
		// the cell.
		imgLp.width = layoutLp.height - ActivityUtil.dip2px(activity, 10) ;
		imgLp.height = imgLp.width;
		iv.setLayoutParams(imgLp);

		if (img != null ) {
			if (img.length == 8) {
				if (img[position].image_url != null && img[position].image_url.contains("http://")) {
					ImageLoader.getInstance().displayImage(img[position].image_url, iv);
				} else {
					ImageLoader.getInstance().displayImage("file://" + img[position].image_url, iv);
				}
			} else {
				// Index length is the add cell, present only when fewer than 8 images exist.
				if (position == img.length) {
					iv.setImageResource(R.drawable.add);
					deleteImg.setVisibility(View.GONE);
				} else {
					if (img[position].image_url != null && img[position].image_url.contains("http://")) {
						ImageLoader.getInstance().displayImage(img[position].image_url, iv);
					} else {
						ImageLoader.getInstance().displayImage("file://" + img[position].image_url, iv);
					}
				}
			}
			// The delete icon is hidden only on the add cell.
			if (position == img.length) {
				deleteImg.setVisibility(View.GONE);
			} else {
				deleteImg.setVisibility(View.VISIBLE);
			}
		} else {
			iv.setImageResource(R.drawable.add);
			deleteImg.setVisibility(View.GONE);
		}

		deleteImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The steps run in this order: deleteFile, then allimg is replaced by
				// deleteShowImg's result and the counter set to its length over 8. Next the
				// position is recorded, deleteImgId(0) is called, and setAdapter runs last with
				// the new state.
				activity.deleteFile(position);
				activity.allimg = activity.deleteShowImg(position);
				activity.bitmapNum.setText(activity.allimg.length + "/8");
				activity.deleteImgPosition = position;
				activity.deleteImgId(0);
				activity.setAdapter();
			}
		});
		return view;
	}
}
