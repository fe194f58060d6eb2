/*
 * Shows a grid of up to 8 images, taken either from local bitmaps or from network URLs depending
 * on isBitmap, with an add-icon branch for a position equal to the collection size. Each cell has
 * a delete icon whose clicks forward the cell position to the DeleteImgClick callback.
 */
package com.mobile.tcsm.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.k.app.Log;
import com.mobile.tcsm.jsonbean.ProductDetail;
import com.mobile.tcsm.utils.Tool;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;

public class ShowImageGridviewAdapter extends BaseAdapter {
	private final Activity activity;
	private LayoutInflater inflater;
	private ArrayList<Bitmap> list;
	private ProductDetail.DataActivity.images[] img;
	private DeleteImgClick clickListener;
	private SharedPreferences sharedPreferences;
	private boolean isBitmap;// true 代表加载本地位图
								// false 代表加载网络图片

	public ShowImageGridviewAdapter(Activity activity,
			ArrayList<Bitmap> list, ProductDetail.DataActivity.images[] img,
			boolean isBitmap, DeleteImgClick clickListener) {
		super();
		this.activity = activity;
		this.list = list;
		this.img = img;
		this.isBitmap = isBitmap;
		this.clickListener = clickListener;
		inflater = LayoutInflater.from(activity);
		sharedPreferences = activity.getSharedPreferences(
				"tcsm_settings", Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		// The count comes from the bitmap list in both modes and is capped at 8. Example: 3
		// bitmaps give 3, and 10 give 8.
		return Tool.isEmpty(list) || list.size() < 8 ? list.size() : 8;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.show_image_gridview_item,
					null);
			holder.img = (ImageView) convertView.findViewById(R.id.showImage);
			holder.deleteImg = (ImageView) convertView
					.findViewById(R.id.deleteImg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.img.setScaleType(ImageView.ScaleType.CENTER);
		if (isBitmap) {// 加载本地的位图
			// When the list holds exactly 8, every position is a bitmap and no add tile is used.
			if (list.size() == 8) {
				holder.img.setImageBitmap(list.get(position));
			} else if (position == list.size()) {// 最后一个添加图片图标
				holder.img.setBackgroundResource(R.drawable.add);
			} else {
				holder.img.setImageBitmap(list.get(position));
			}

		} else {// 从网络加载图片
			// Positions come from getCount, which is based on list, so img needs an entry for each
			// of those positions.
			if (img.length == 8) {
				ImageLoader.getInstance().displayImage(
						img[position].image_url, holder.img);
			} else {
				if (position == img.length) {// 最后一个添加图片图标
					holder.img.setBackgroundResource(R.drawable.add);
				} else {
					Log.e("url" + position, "" + img[position].image_url);
					ImageLoader.getInstance().displayImage(
							img[position].image_url, holder.img);
				}
			}
		}
		// The delete icon is hidden on the last list item and shown on the others. Example: with 3
		// bitmaps, only position 2 hides it.
		if (position == list.size() - 1) {
			Log.i("MyLog", "position:" + position
					+ "      listBitmap.size() - 1:" + (list.size() - 1));
			holder.deleteImg.setVisibility(View.GONE);
		} else {
			holder.deleteImg.setVisibility(View.VISIBLE);
		}
		// A new listener is attached on every bind so that a recycled cell reports its current
		// position.
		holder.deleteImg.setOnClickListener(new DeleteBtnClickListener(
				holder.deleteImg, position));
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		ImageView deleteImg;
		RelativeLayout layout;
	}

	/**
	 * Forwards the click view and the stored position to the adapter's DeleteImgClick callback.
	 */
	public class DeleteBtnClickListener implements View.OnClickListener {

		private View v;
		private int currentPosition;

		public DeleteBtnClickListener(View v, int position) {
			this.v = v;
			this.currentPosition = position;
		}

		@Override
		public void onClick(View v) {
			clickListener.onDeleteBtnClickListener(v, currentPosition);
		}
	}

	public interface DeleteImgClick {
		public void onDeleteBtnClickListener(View v, int position);
	}

}
