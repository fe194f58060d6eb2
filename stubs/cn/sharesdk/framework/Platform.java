/*
 * Plain stand-in written for this project for ShareSDK (not served by any package registry; no
 * platform apps or share services here). share() hands the listener, on the main thread,
 * onComplete with action ACTION_SHARE and the params it was given.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

	public static final int ACTION_SHARE = 9;

	/** What to share, by key ("text", "title", "url", "imageData"...). */
	public static class ShareParams {
		protected final HashMap<String, Object> params;

		public ShareParams() {
			this(new HashMap<String, Object>());
		}

		public ShareParams(HashMap<String, Object> params) {
			this.params = params;
		}
	}

	private PlatformActionListener listener;

	Platform() {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams sp) {
		final PlatformActionListener target = listener;
		final HashMap<String, Object> res = new HashMap<String, Object>(sp.params);
		if (target == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				target.onComplete(Platform.this, ACTION_SHARE, res);
			}
		});
	}
}
