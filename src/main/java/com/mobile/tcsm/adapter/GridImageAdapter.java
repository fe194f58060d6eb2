/*
 * Feeds a grid of at most eight cells from a list of image paths or URLs whose last entry is
 * treated as an add slot. Each cell shows its image through the universal image loader, or the add
 * drawable at the last index. It also shows a delete icon whose click passes the cell position to
 * the DeleteImgClick callback given in the constructor. Every getView call inflates a fresh cell
 * instead of reusing convertView.
 */
package com.mobile.tcsm.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mobile.tcsm.utils.Tool;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;

public class GridImageAdapter extends BaseAdapter {

	private final Activity mContext;
	private LayoutInflater mInflater;
	private ArrayList<String> listBitmap;
	private DeleteImgClick clickListener;

	public GridImageAdapter(Activity context, ArrayList<String> listBitmap, DeleteImgClick clickListener) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.listBitmap = listBitmap;
		this.clickListener = clickListener;
	}

	@Override
	public int getCount() {
		// A null list gives 0 cells; otherwise the count is the size capped at 8. So 5 entries
		// give 5 cells, and 9 or more give 8.
		return listBitmap == null ? 0 : (Tool.isEmpty(listBitmap) || listBitmap.size() < 8 ? listBitmap.size() : 8);
	}

	@Override
	public Object getItem(int position) {
		return listBitmap.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new holder and view are made on every call, so the tag set below is never read back
		// here.
		final ViewHolder holder = new ViewHolder();
		View view = mInflater.inflate(R.layout.grid_item_imageview, parent, false);
		holder.img = (ImageView) view.findViewById(R.id.imageview);
		holder.deleteImg = (ImageView) view.findViewById(R.id.deleteImg);
		holder.layout = (RelativeLayout) view.findViewById(R.id.layout);
		view.setTag(holder);

		if (listBitmap != null) {
			// Exactly 9 entries means 8 images plus the add slot. With the count capped at 8,
			// index 8 is never drawn, so every shown cell loads an image.
			if (listBitmap.size() - 1 == 8) {
				if (listBitmap.get(position) != null && listBitmap.get(position).contains("http://") ) {
					ImageLoader.getInstance().displayImage(listBitmap.get(position), holder.img);
				} else {
					ImageLoader.getInstance().displayImage("file://" + listBitmap.get(position), holder.img);
				}
			} else {
				if (position == listBitmap.size() -1 ) {
					holder.img.setImageResource(R.drawable.add);
					holder.deleteImg.setVisibility(View.GONE);
				} else {
					if (listBitmap.get(position) != null && listBitmap.get(position).contains("http://") ) {
						ImageLoader.getInstance().displayImage(listBitmap.get(position), holder.img);
					} else {
						ImageLoader.getInstance().displayImage("file://" +  listBitmap.get(position), holder.img);
					}
				}
			}
			// Runs for every list size: only the last index shows the add drawable and no delete
			// icon, and all other cells show the delete icon.
			if (position == listBitmap.size() -1) {
				holder.img.setImageResource(R.drawable.add);
				holder.deleteImg.setVisibility(View.GONE);
			} else {
				holder.deleteImg.setVisibility(View.VISIBLE);
			}
		}
		else{
			holder.img.setImageResource(R.drawable.add);
			holder.deleteImg.setVisibility(View.GONE);
		}

		// A new listener per cell captures this position, so a click reports the index the cell
		// was drawn for.
		holder.deleteImg.setOnClickListener(new DeleteBtnClickListener(holder.deleteImg, position));
		return view;
	}

	public class DeleteBtnClickListener implements View.OnClickListener {
		private int currentPosition;

		/**
		 * The view argument is not stored; only the position is kept.
		 */
		public DeleteBtnClickListener(View v, int position) {
			this.currentPosition = position;
		}

		@Override
		public void onClick(View v) {
			// Passes the clicked view and the stored position to the callback; updating the list
			// is left to the caller.
			clickListener.onDeleteBtnClickListener(v, currentPosition);
		}
	}
	public interface DeleteImgClick {
		public void onDeleteBtnClickListener(View v, int position);
	}

	class ViewHolder {
		ImageView img;
		ImageView deleteImg;
		RelativeLayout layout;
	}
}
