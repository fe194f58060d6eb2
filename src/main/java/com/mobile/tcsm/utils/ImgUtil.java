package com.mobile.tcsm.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 图片读取、压缩和保存
 */
public class ImgUtil {

	/** Longest side of a picture read from the SD card. */
	private static final int MAX_SIDE = 1280;
	/** Upload pictures are compressed to at most this many bytes where the quality allows. */
	private static final int MAX_BYTES = 200 * 1024;

	/**
	 * Reads a picture file, sampled down so its longest side is about MAX_SIDE; null when the
	 * file is missing or not a picture.
	 */
	public static Bitmap GetBitmapfromSD(String path) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Writes the bitmap as JPEG into file (replacing it), lowering the quality until it is at
	 * most MAX_BYTES or the quality reaches 10. Returns the file's path, or null on failure.
	 */
	public static String compressImage(Bitmap image, File file) {
		if (image == null || file == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		while (baos.size() > MAX_BYTES && quality > 10) {
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		try {
			FileOutputStream fos = new FileOutputStream(file);
			try {
				baos.writeTo(fos);
			} finally {
				fos.close();
			}
			return file.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes the bitmap as JPEG at full quality.
	 */
	public static void saveBitmapFile(Bitmap bitmap, File file) {
		try {
			FileOutputStream fos = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scales so that the longer side is size pixels, keeping the aspect ratio; null stays null.
	 */
	public static Bitmap scaleImg(Bitmap bitmap, int size) {
		if (bitmap == null) {
			return null;
		}
		float scale = (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}

	/**
	 * The picture behind a file Uri (as the camera returns it); null when there is none.
	 */
	public static Bitmap setImage(Uri uri) {
		if (uri == null) {
			return null;
		}
		return GetBitmapfromSD(uri.getPath());
	}

	/**
	 * Downloads a picture; null when the server does not answer 200.
	 */
	public static Bitmap getUrlImage(String url) throws Exception {
		InputStream is = CommonUtils.getImageStream(url);
		if (is == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			is.close();
		}
	}

}
