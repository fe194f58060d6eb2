/*
 * Plain stand-in written for this project for ShareSDK (not served by any package registry);
 * see cn.sharesdk.framework.Platform.
 */
package cn.sharesdk.wechat.utils;

import android.graphics.Bitmap;

import cn.sharesdk.framework.Platform;

public class WechatHelper {

	public static class ShareParams extends Platform.ShareParams {

		public void setShareType(int shareType) {
			params.put("shareType", shareType);
		}

		public void setText(String text) {
			params.put("text", text);
		}

		public void setTitle(String title) {
			params.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			params.put("titleUrl", titleUrl);
		}

		public void setUrl(String url) {
			params.put("url", url);
		}

		public void setImageData(Bitmap imageData) {
			params.put("imageData", imageData);
		}
	}
}
