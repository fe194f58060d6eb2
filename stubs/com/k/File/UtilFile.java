/*
 * Small replacement written for this project for the private helper library com.k (not served by
 * any package registry), from its callers.
 */
package com.k.File;

import android.os.Environment;

public class UtilFile {

	/** Root of the external storage, without a trailing separator; callers append a directory. */
	public static String getSdPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
