/*
 * Makes a span of text clickable, drawn in a fixed colour with no underline. A click opens
 * MyWebViewActivity with the stored url passed under the "URL" extra.
 */
package com.mobile.tcsm.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.mobile.tcsm.MyWebViewActivity;

/**
 * url点击类
 */
public class NoLineClickSpan extends ClickableSpan {
	private String text;
	private Context mContext;

	public NoLineClickSpan(Context context, String url) {
		text = url;
		mContext = context;
	}

	// 重写updateDrawState方法
	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(Color.parseColor("#CC3299")); // 设置颜色
		ds.setUnderlineText(false); // 去掉下划线
	}

	@Override
	public void onClick(View widget) {
		Intent intent = new Intent();
		intent.putExtra("URL", text);
		intent.setClass(mContext, MyWebViewActivity.class);
		// The activity is started from the context given at construction, so that context must be
		// able to start activities.
		mContext.startActivity(intent);
	}
}
