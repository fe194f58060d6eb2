/*
 * Wraps Universal Image Loader display calls and opens the image pager. loadImg shows a
 * placeholder while loading, caches in memory and on disk, and fades the image in over 100 ms. It
 * also resizes the view to a fixed 3:2 box. loadIndicatorImg skips the memory cache and leaves the
 * view's size alone. jumpToImageBrower hands the url array and start index to ImagePagerActivity.
 */
package com.mobile.tcsm.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.k.app.Log;
import com.mobile.tcsm.ui.businessmess.ImagePagerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.brivaren.samecitybusiness.R;

/**
 * 应用级的工具类
 *
 */
public class UtilApp {

	/**
	 * 加载图片
	 * 
	 * @param context
	 * @param uri
	 * @param iv
	 */
	public static void loadImg(final Context context, String uri,
			final ImageView iv, android.widget.ImageView.ScaleType scaleType) {

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.friends_sends_pictures_no)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(100)).build();

		// iv must already have layout params, because width and height are written into this
		// object below.
		ViewGroup.LayoutParams lp = iv.getLayoutParams();

		ImageLoader.getInstance().displayImage(uri, iv, options);
		
		// A null scaleType falls back to FIT_START.
		if (scaleType==null) {
			iv.setScaleType(ImageView.ScaleType.FIT_START);
		}else{
			iv.setScaleType(scaleType);

		}
		// 设置图片的宽高
		int width = ActivityUtil.dip2px(context, 60) * 3 + ActivityUtil.dip2px(context, 3) * 2;
		int height = width * 2 / 3;
		lp.width = width;
		lp.height = height;
		iv.setLayoutParams(lp);
	}
	
	/**
	 * 加载图片
	 * 
	 * @param context
	 * @param uri
	 * @param iv
	 */
	public static void loadIndicatorImg(final Context context, String uri,
			final ImageView iv) {

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(false).build();

		ViewGroup.LayoutParams lp = iv.getLayoutParams();

		ImageLoader.getInstance().displayImage(uri, iv, options);
		
	}
	
	public static void jumpToImageBrower(
			Activity mContext,
			int position, String[] imageArray) {
		Log.printArray(imageArray);
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		// NEW_TASK lets the pager start as a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The pager reads these two extras under the keys "image_urls" and "image_index".
		intent.putExtra("image_urls", imageArray);
		intent.putExtra("image_index", position);
		mContext.startActivity(intent);
	}
}
