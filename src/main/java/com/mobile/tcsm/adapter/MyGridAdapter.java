/*
 * Shows a company's image set in a grid. A single image is shown large from its full image_url,
 * while two or more each use square_image_url in fixed square cells. getItem chooses the URL by
 * the array's length, and getView sizes each cell from the same count before ImageLoader loads the
 * image.
 */
package com.mobile.tcsm.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.k.app.Log;
import com.mobile.tcsm.jsonbean.UserBusinessInfoList;
import com.mobile.tcsm.utils.ActivityUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivaren.samecitybusiness.R;

import net.tsz.afinal.FinalBitmap;

/**
 * 企业图集九宫格展示gridview适配器 
 */
public class MyGridAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mLayoutInflater;
	/**
	 * May be null, which getCount reports as 0 items.
	 */
	private UserBusinessInfoList.InfoList.update.image[] images;
	private FinalBitmap fb;
	private DisplayImageOptions options;
	
	public MyGridAdapter(UserBusinessInfoList.InfoList.update.image[] images,
			Context context) {
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888. These options are used only
		// for the single full-size image.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(false)
		  .bitmapConfig(Bitmap.Config.RGB_565)
		  .build();
		Log.i("");
		this.context = context;
		this.images = images;
		mLayoutInflater = LayoutInflater.from(context);
		fb=FinalBitmap.create(context);
	}

	@Override
	public int getCount() {
		return images == null ? 0 : images.length;
	}

	@Override
	public String getItem(int position) {
		// One image gives its full URL; more than one gives each image's square URL.
		if(images.length==1){
			return images[position].image_url;
		}else{
			return images[position].square_image_url;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		MyGridViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new MyGridViewHolder();
			view = mLayoutInflater.inflate(R.layout.gridview_item, parent,
					false);
			viewHolder.imageView = (ImageView) view
					.findViewById(R.id.album_image);
			view.setTag(viewHolder);
		} else {
			viewHolder = (MyGridViewHolder) view.getTag();
		}
		String url=getItem(position);
		
		
		ViewGroup.LayoutParams lp = viewHolder.imageView.getLayoutParams();  
		//判断一张图片还是多张图片并分别显示
		if(getCount()==1){
			//一张图片时下载原图
			ImageLoader.getInstance().displayImage(url, viewHolder.imageView,options);
			
			viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_START);
			// The width is three 60dp cells plus two 3dp gaps. If dip2px gave 120 and 6, the width
			// would be 120*3+6*2 = 372 and the height 372*2/3 = 248 by integer division.
			lp.width=ActivityUtil.dip2px(context, 60.0F) * 3
					+ ActivityUtil.dip2px(context, 3.0F) * 2; 
			lp.height=lp.width*2/3;
		}else{
			//多张图片时下载方形图
			ImageLoader.getInstance().displayImage(url, viewHolder.imageView);
			
			viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// A 67dp square with FIT_XY stretches each square image to fill the cell.
			lp.width = ActivityUtil.dip2px(context, 67.0F);  
			lp.height = lp.width;
		}
		// Size and scale are set on every bind, because a recycled view may still carry the other
		// layout.
		viewHolder.imageView.setLayoutParams(lp);

		return view;
	}

	private static class MyGridViewHolder {
		ImageView imageView;

	}

}
