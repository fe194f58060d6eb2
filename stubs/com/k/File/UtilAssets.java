/*
 * Small replacement written for this project for the private helper library com.k (not served by
 * any package registry), from its callers.
 */
package com.k.File;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UtilAssets {

	/**
	 * Copies assets/assetName to UtilFile.getSdPath() + dirName + fileName, creating the
	 * directory. A failure is logged.
	 */
	public static void copyFileFromAssets(Context context, String assetName, String dirName, String fileName) {
		File dir = new File(UtilFile.getSdPath() + dirName);
		dir.mkdirs();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getAssets().open(assetName);
			out = new FileOutputStream(new File(dir, fileName));
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			android.util.Log.e("UtilAssets", "copy " + assetName + " failed", e);
		} finally {
			close(in);
			close(out);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}
}
