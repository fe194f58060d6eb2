package com.mobile.tcsm.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mobile.tcsm.jsonbean.ProductDetail;
import com.mobile.tcsm.ui.my.MyProductActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivaren.samecitybusiness.R;

/**
 * Edit grid of a product's images, each with a delete mark, and a trailing add cell until 8
 * images are present (the same grid as GridImagessAdapter for an activity's images). Images
 * still on the phone hold a file path in image_url.
 */
public class ShowImageGridviewWithDelAdapter extends BaseAdapter {

	private MyProductActivity activity;
	private LayoutInflater inflater;
	private ProductDetail.DataActivity.images[] img;

	public ShowImageGridviewWithDelAdapter(MyProductActivity activity,
			ProductDetail.DataActivity.images[] img) {
		this.activity = activity;
		this.img = img;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		// No images: only the add cell. 8 images: no add cell. Otherwise one extra cell.
		if (img == null) {
			return 1;
		}
		return img.length == 8 ? img.length : img.length + 1;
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.show_image_gridview_item, parent, false);
			holder.img = (ImageView) convertView.findViewById(R.id.showImage);
			holder.deleteImg = (ImageView) convertView.findViewById(R.id.deleteImg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (img == null || position == img.length) {// 最后一个添加图片图标
			holder.img.setImageResource(R.drawable.add);
			holder.deleteImg.setVisibility(View.GONE);
		} else {
			String url = img[position].image_url;
			if (url != null && url.startsWith("http")) {
				ImageLoader.getInstance().displayImage(url, holder.img);
			} else {
				ImageLoader.getInstance().displayImage("file://" + url, holder.img);
			}
			holder.deleteImg.setVisibility(View.VISIBLE);
		}
		// Removes the queued file and the image, updates the counter and rebuilds the grid.
		holder.deleteImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.deleteFile(position);
				activity.allimg = activity.deleteShowImg(position);
				MyProductActivity.bitmapNum.setText(activity.allimg.length + "/8");
				activity.deleteImgPosition = position;
				activity.deleteImgId(0);
				activity.setAdapter();
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		ImageView deleteImg;
	}
}
