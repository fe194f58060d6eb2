/*
 * Plain stand-in written for this project for ShareSDK's one-key share (not served by any package
 * registry; no share editor, platform apps or share services here). show() shares the params
 * set so far directly through the chosen platform, as a silent share does, and the callback gets
 * onComplete with them on the main thread (see cn.sharesdk.framework.Platform).
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.view.View;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {

	private final HashMap<String, Object> params = new HashMap<String, Object>();
	private String platform;
	private PlatformActionListener callback;

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setImagePath(String imagePath) {
		params.put("imagePath", imagePath);
	}

	public void setViewToShare(View view) {
		params.put("viewToShare", view);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setComment(String comment) {
		params.put("comment", comment);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	public void setVenueName(String venueName) {
		params.put("venueName", venueName);
	}

	public void setVenueDescription(String venueDescription) {
		params.put("venueDescription", venueDescription);
	}

	/** With no editor to skip, every share here is silent. */
	public void setSilent(boolean silent) {
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	/** No platform list or editor is shown here, so there is no dialog to style. */
	public void setDialogMode() {
	}

	/** No platform client app here, so there is no single sign-on to turn off. */
	public void disableSSOWhenAuthorize() {
	}

	public void show(Context context) {
		Platform target = ShareSDK.getPlatform(context, platform);
		target.setPlatformActionListener(callback);
		target.share(new Platform.ShareParams(new HashMap<String, Object>(params)));
	}
}
