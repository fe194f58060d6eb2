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

/** 
 * 发布动态图片网格的适配器
 */
public class PublishDongTaiAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Activity mContext;
	/**
	 * Shared with the caller by reference; the caller edits it and the grid reads it on each draw.
	 */
	private ArrayList<String> imgPathList;
	private DeleteImgClick clickListener;
	
	public PublishDongTaiAdapter(Activity mContext,
			ArrayList<String> imgPathList,DeleteImgClick clickListener) {
		super();
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(mContext);
		this.imgPathList = imgPathList;
		this.clickListener = clickListener;
	}




	@Override
	public int getCount() {
		// Caps cells at nine: 4 entries give 4 cells with the fourth as the add icon, 9 entries
		// give 9 cells with the ninth as add, and 10 entries give 9 image cells.
		return Tool.isEmpty(imgPathList)||imgPathList.size()<9 ? (imgPathList==null?0:imgPathList.size()):9;
	}

	@Override
	public Object getItem(int position) {

		return imgPathList==null?null:imgPathList.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// A new view is inflated for every cell and convertView is ignored, so no state carries
		// over between cells.
		convertView =mInflater.inflate(R.layout.grid_item_imageview, parent,false);
		holder.img = (ImageView) convertView.findViewById(R.id.imageview);
		holder.deleteImg = (ImageView) convertView.findViewById(R.id.deleteImg);
		holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
		convertView.setTag(holder);
		// True only with ten entries, i.e. nine images plus the add slot, so every visible cell is
		// an image with a delete icon.
		if(imgPathList.size()-1==9){
			holder.deleteImg.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage("file://"+imgPathList.get(position),holder.img);
		}else{
			if(position == (imgPathList.size()-1)) {// 最后一个
				holder.img.setImageResource(R.drawable.add);
				holder.deleteImg.setVisibility(View.GONE);
			} else {
				holder.deleteImg.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage("file://"+imgPathList.get(position),holder.img);
			}
		}
		// Attached to each cell, including the add cell where the icon is hidden.
		holder.deleteImg.setOnClickListener(new DeleteBtnClickListener(holder.deleteImg , position));
		return convertView;
	}
	
	
	// item监听器
	public class DeleteBtnClickListener implements View.OnClickListener {
		/**
		 * Position captured at bind time and passed back unchanged on each tap.
		 */
		private int currentPosition;

		public DeleteBtnClickListener(View v ,int position) {
			this.currentPosition = position;
		}

		@Override
		public void onClick(View v) {
			clickListener.onDeleteBtnClickListener(v, currentPosition);
			
		}

	}
	
	/**
	 * Implemented by the caller to remove the image at the given position.
	 */
	public interface DeleteImgClick{
		void onDeleteBtnClickListener(View view,int position);
		
	}
	class ViewHolder {
		RelativeLayout layout;
		ImageView img;
		ImageView deleteImg;
	}

}
