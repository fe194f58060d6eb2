/*
 * Small replacement written for this project for the private helper library com.k (not served by
 * any package registry), from its callers.
 */
package com.k.File;

import android.os.Environment;

public class UtilFile {

	/** Root of the external storage, ending with "/"; callers append a directory name directly. */
	public static String getSdPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	}
}
