package com.mobile.tcsm.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brivaren.samecitybusiness.R;

/**
 * Toast helpers. The custom layouts must provide R.id.txt and R.id.img.
 */
public class ToastUtil {

	/**
	 * 显示一个toast,不带图片
	 * 
	 * @param context
	 * @param txt
	 * @param txtSize
	 * @param TimeKeep
	 *            Toast.LENGTH_SHORT 短 Toast.LENGTH_LONG 长
	 */
	public static void showTextToast(Context context, String txt, int txtSize,
			int TimeKeep) {

		// The same R.layout.toast serves the text and image variants. The image view is hidden
		// here.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.toast,
				null);

		TextView tv = (TextView) layout.findViewById(R.id.txt);
		View img = layout.findViewById(R.id.img);
		img.setVisibility(View.GONE);

		// 设置字体大小
		tv.setTextSize(txtSize);
		tv.setText(txt);

		Toast toast = new Toast(context);
		toast.setDuration(TimeKeep);// 此处可以设置Toast显示的时间长短，分为short和long两种
		toast.setView(layout);
		// The toast sits at the vertical center, shifted up 100 pixels.
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, -100);// 设置显示位置
		toast.show();

	}

	/**
	 * 显示一个toast,带图片
	 * 
	 * @param context
	 * @param txt
	 * @param txtSize
	 * @param TimeKeep
	 *            Toast.LENGTH_SHORT 短 Toast.LENGTH_LONG 长
	 */
	public static void showImageToast(Context context, String txt, int txtSize,
			int TimeKeep, int drawableId) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.toast,
				null);
		TextView tv = (TextView) layout.findViewById(R.id.txt);
		View img = layout.findViewById(R.id.img);
		// The drawable is set as the background, so it stretches to the view's bounds.
		img.setBackgroundResource(drawableId);

		// 设置字体大小
		tv.setTextSize(txtSize);
		tv.setText(txt);
		Toast toast = new Toast(context);
		toast.setDuration(TimeKeep);// 此处可以设置Toast显示的时间长短，分为short和long两种
		toast.setView(layout);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, -100);// 设置显示位置
		toast.show();
	}

	/**
	 * 显示一个toast,带图片，不带文字
	 * 
	 * @param context
	 * @param TimeKeep
	 *            Toast.LENGTH_SHORT 短 Toast.LENGTH_LONG 长
	 */
	public static void showImageNoTextToast(Context context, int TimeKeep,
			int drawableId) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		// This layout has no text view, so only R.id.img is looked up.
		View layout = inflater.inflate(R.layout.toast_with_no_msg,
				null);

		View img = layout.findViewById(R.id.img);
		img.setBackgroundResource(drawableId);

		Toast toast = new Toast(context);
		toast.setDuration(TimeKeep);// 此处可以设置Toast显示的时间长短，分为short和long两种
		toast.setView(layout);
		// FILL with no offset spreads the toast over the window.
		toast.setGravity(Gravity.FILL, 0, 0);// 设置显示位置
		toast.show();
	}

	/**
	 * 显示一个普通的toast
	 * 
	 * @param context
	 * @param txt
	 * @param TimeKeep
	 */
	public static void showLocalToast(Context context, String txt, int TimeKeep) {
		Toast.makeText(context, txt, TimeKeep).show();
	}

	/**
	 * 显示警告信息
	 * 
	 * @param context
	 * @param txt
	 */
	public static void showToastWaring(Context context, String txt) {
		// Warning and success toasts both use 16 sp text and the short duration.
		showImageToast(context, txt, 16, Toast.LENGTH_SHORT, R.drawable.warn);
	}

	/**
	 * 显示正确信息
	 * 
	 * @param context
	 * @param txt
	 */
	public static void showToastSuccess(Context context, String txt) {
		showImageToast(context, txt, 16, Toast.LENGTH_SHORT,
				R.drawable.success);
	}

}
