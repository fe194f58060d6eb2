package com.mobile.tcsm.services;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.ui.TabsMainActivity;
import com.mobile.tcsm.utils.CommonUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version's apk from MyApplication.getApkurl() to CommonUtils.MOREFUN_PATH and
 * opens the installer. While it runs, MyApplication.isDownload() is true and the callback gets
 * the percentage (Integer) as it grows, then "finish".
 */
public class DownloadService extends Service {

	private final DownloadBinder binder = new DownloadBinder();
	private TabsMainActivity.ICallbackResult callback;

	public class DownloadBinder extends Binder {

		public void addCallback(TabsMainActivity.ICallbackResult callback) {
			DownloadService.this.callback = callback;
		}

		/**
		 * Starts the download unless one is running already (a screen binding again only gets the
		 * progress).
		 */
		public void start() {
			final MyApplication app = MyApplication.getInstance();
			if (app.isDownload()) {
				return;
			}
			app.setDownload(true);
			final String url = app.getApkurl();
			new Thread() {
				public void run() {
					File apk = download(url);
					app.setDownload(false);
					if (apk != null) {
						install(apk);
					}
					report("finish");
					stopSelf();
				}
			}.start();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Returns the saved apk, or null when the download failed.
	 */
	private File download(String url) {
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			if (conn.getResponseCode() != 200) {
				return null;
			}
			int total = conn.getContentLength();
			File dir = new File(CommonUtils.MOREFUN_PATH);
			dir.mkdirs();
			File apk = new File(dir, "tcsm.apk");
			is = conn.getInputStream();
			fos = new FileOutputStream(apk);
			byte[] buf = new byte[8192];
			long done = 0;
			int lastPercent = -1;
			int len;
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
				done += len;
				if (total > 0 && (int) (done * 100 / total) != lastPercent) {
					lastPercent = (int) (done * 100 / total);
					report(lastPercent);
				}
			}
			fos.close();
			is.close();
			return apk;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeQuietly(fos);
			closeQuietly(is);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}

	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (Exception e) {
			// e.g. no installer, or a file Uri refused by the system
			e.printStackTrace();
		}
	}

	private void report(Object result) {
		TabsMainActivity.ICallbackResult cb = callback;
		if (cb != null) {
			cb.OnBackResult(result);
		}
	}

}
