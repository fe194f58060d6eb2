package com.mobile.tcsm.ui.my;

import android.content.Context;

import com.mobile.tcsm.utils.CommonUtils;

import java.io.File;

/**
 * 清除缓存: the app's cache folders and its picture folder on the SD card (CommonUtils.MOREFUN_PATH,
 * whose size the settings screen shows). Login data, settings and chats are kept. Folders stay;
 * only the files inside them are deleted.
 */
public class DataCleanManager {

	/**
	 * @param filePath a further folder to empty, or null
	 */
	public void cleanApplicationData(Context context, String filePath) {
		deleteFilesIn(context.getCacheDir());
		deleteFilesIn(context.getExternalCacheDir());
		deleteFilesIn(new File(CommonUtils.MOREFUN_PATH));
		if (filePath != null) {
			deleteFilesIn(new File(filePath));
		}
	}

	private static void deleteFilesIn(File dir) {
		File[] children = dir == null ? null : dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				deleteFilesIn(child);
			} else {
				child.delete();
			}
		}
	}

}
