package com.mobile.tcsm.utils;

import java.io.File;

/**
 * 文件大小
 */
public class FileSizeUtil {

	/**
	 * Size of a file, or of all files under a folder, as text such as "1.4 K"; "0.0 B" when the
	 * path does not exist.
	 */
	public static String getAutoFileOrFilesSize(String filePath) {
		return CommonUtils.FormetFileSize(getSize(new File(filePath)));
	}

	private static long getSize(File file) {
		File[] children = file.listFiles();
		if (children == null) {
			return file.isFile() ? file.length() : 0;
		}
		long size = 0;
		for (File child : children) {
			size += getSize(child);
		}
		return size;
	}

}
