/*
 * Static helpers for the app's version, remote and local image loading, file and storage sizes,
 * and mapping server error codes to string resources. Remote images come from a plain HTTP GET in
 * getImage or getImageStream. Large images are decoded in two passes: a bounds-only pass reads the
 * height, then a sample size from the height ratio shrinks the real decode, in getBigSizeUrlImage
 * for URLs and getBigSizePicFromSDCard for files. Bitmaps are saved as PNG either under
 * MOREFUN_PATH on external storage or in the app's private files directory. MOREFUN_PATH is the
 * only shared state.
 */
package com.mobile.tcsm.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import com.k.app.Log;
import com.brivaren.samecitybusiness.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CommonUtils {
	/**
	 * Root folder on external storage; it ends in a slash so callers append relative paths
	 * directly, as saveBitmap and GetBitmapfromSD do.
	 */
	public static final String MOREFUN_PATH=Environment.getExternalStorageDirectory()+"/TCSMData/";

	/**
	 * 获取当前APP的版本名称
	 * @param context
	 * @return
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			// A null or empty version name comes back as ""; if the package lookup throws, the
			// initial "" is returned.
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e("Exception", e);
		}
		return versionName;
	}

	/**
	 * 获取当前APP的版本号
	 * @param context
	 * @return
	 */
	public static int getAppVersionCode(Context context) {
		// Stays 1 if the package lookup throws.
		int versionCode = 1;
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (Exception e) {
			Log.e("Exception", e);
		}
		Log.v("hl", "当前版本号="+versionCode);
		return versionCode;
	}

	public static void saveBitmap(Bitmap bm,String folderName, String fileName) throws IOException
	{
		File dirFile=new File(MOREFUN_PATH);
		if(!dirFile.exists()){
			dirFile.mkdir();
		}
		// The target is root, then folderName, then fileName; e.g. folderName "head" and fileName
		// "a.png" give MOREFUN_PATH + "head/a.png".
		File myCaptureFile =new File(MOREFUN_PATH+folderName+"/"+fileName);
		File foldFile= myCaptureFile.getParentFile();
		if(!foldFile.exists()){
			foldFile.mkdir();
		}

		BufferedOutputStream bos =new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		// PNG is lossless, so the quality value 100 has no effect on the output.
		bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
		bos.flush();
		bos.close();
	}
	public static Bitmap getBigSizeUrlImage(String path,int size) throws Exception{
		BitmapFactory.Options options =new BitmapFactory.Options();
		options.inJustDecodeBounds =true;
		// The first stream is consumed by the bounds-only decode, which fills options.outHeight
		// without allocating pixels.
		InputStream boundsStream = getImageStream(path);
		BitmapFactory.decodeStream(boundsStream,null, options);
		if (boundsStream != null)
			boundsStream.close();
		options.inJustDecodeBounds =false;
		// Sample size is the real height divided by the wanted height, truncated; e.g. outHeight
		// 1200 and size 400 give 3. A ratio below 1 becomes 1, which decodes at full size.
		int h = (int) (options.outHeight/(float)size);
		if(h <=0)
			h =1;
		options.inSampleSize = h;
		// The URL is requested a second time because the bounds pass used up the first stream.
		InputStream imageStream = getImageStream(path);
		Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null, options);
		if (imageStream != null)
			imageStream.close();
		return bitmap;
	}
	/**
	 * 从服务器获取远程图片
	 * @param path
	 * @return
	 * @throws Exception
	 */

	public static byte[] getImage(String path) throws Exception{
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Five-second connect timeout; no read timeout is set.
		conn.setConnectTimeout(5*1000);
		conn.setRequestMethod("GET");
		// Only a 200 response is read, and readStream closes the stream; any other status returns
		// null.
		if(conn.getResponseCode() == 200){
			InputStream inStream = conn.getInputStream();
			return readStream(inStream);
		}
		conn.disconnect();
		return null;
	}
	/**
	 * 获取远程图片的输入流，响应码不是200时返回null
	 */
	public static InputStream getImageStream(String path) throws Exception{
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5*1000);
		conn.setRequestMethod("GET");
		// The caller owns the returned stream and must close it; a non-200 status gives null.
		if(conn.getResponseCode() == 200){
			return conn.getInputStream();
		}
		return null;
	}
	/**
	 * 将一个输入流转换成字节
	 * @param inStream
	 * @return
	 * @throws Exception
	 */
	public static byte[] readStream(InputStream inStream) throws Exception{
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		// Copies in 1 KB chunks until read returns -1 at end of stream, then closes the input, so
		// the caller must not use it afterwards.
		while( (len=inStream.read(buffer)) !=-1){
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}
	public static int freeSpaceOnSd() { 
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath()); 
		// Available blocks times block size, divided by 1024*1024 and truncated to whole
		// megabytes; e.g. 2560 blocks of 4096 bytes give 10.
		double sdFreeMB = ((double)stat.getAvailableBlocks() * 
				(double)stat.getBlockSize()/(1024D * 1024D));
		return (int)sdFreeMB; 
	}

	public static void updateFileTime(String dir,String fileName) { 
		File file = new File(dir,fileName); 
		long newModifiedTime = System.currentTimeMillis(); 
		// Sets the file's modified time to now; the success flag from setLastModified is not
		// checked.
		file.setLastModified(newModifiedTime); 
	}

	/**
	 * 从SD卡的应用目录读取图片
	 * 
	 * @param path 相对于MOREFUN_PATH的路径
	 * @return 文件不存在时返回null
	 */
	public static Bitmap GetBitmapfromSD(String path) {
		File mfile = new File(CommonUtils.MOREFUN_PATH+path);
		if (mfile.exists()) {
			// Returns whatever decodeFile yields for an existing file.
			return BitmapFactory.decodeFile(mfile.getPath());
		} else {
			return null;
		}
	}
	/**
	 * 将图片以PNG格式保存到应用私有目录
	 * @param context
	 * @param bitmap
	 * @param filename
	 * @throws IOException
	 */
	public static void SaveBitmapToData(Context context, Bitmap bitmap, String filename) throws IOException {
		// Writes into the app's private files directory under filename; MODE_PRIVATE replaces an
		// existing file instead of appending.
		FileOutputStream outStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
		outStream.close();
	}
	public static Bitmap GetBitmapFromData(Context context, String filename) throws FileNotFoundException {
		File file = new File("/data/data/com.subject.zhongchou/files/" + filename);
		com.k.app.Log.e("\ufffd\u013c\ufffd\ufffd\u01f7\ufffd\ufffd\ufffd\ufffd", "" + file.exists());
		Bitmap bitmap = null;
		if (file.exists()) {
			InputStream fileStream = context.openFileInput(filename);
			try {
				fileStream.close();
			} catch (IOException e) {
				Log.e("Exception", e);
			}
			// A target height of 600 gives a sample size of outHeight/600, at least 1.
			bitmap = CommonUtils.getBigSizePicFromSDCard("/data/data/com.subject.zhongchou/files/" + filename, 600);
		}
		return bitmap;
	}
	
	public static String FormetFileSize(double fileS) {//转换文件大小
		String fileSizeString = "";
		// Chooses the largest unit the value reaches and truncates, not rounds, to one decimal;
		// e.g. 1536 gives 1536/1024 = 1.5, so "1.5 K", and 1000 gives "1000.0 B".
		if (fileS < 1024) {
			String s = String.valueOf((int)(fileS*10.0)/10.0);
			fileSizeString = s + " B";
		} else if (fileS < 1048576) {
			String s = String.valueOf((int)((fileS/1024.0)*10.0)/10.0) ;
			fileSizeString = s + " K";
		} else if (fileS < 1073741824) {
			fileSizeString = String.valueOf((int)((fileS/1048576.0)*10.0)/10.0) + " M";
		} else {
			fileSizeString = String.valueOf((int)((fileS/1073741824.0)*10.0)/10.0)  + " G";
		}
		return fileSizeString;
	}
	
	public static String getFileEx(File file) {/** 取得扩展名 */
		String fileName = file.getName();
		// lastIndexOf takes the last dot, so "a.tar.gz" yields "gz"; with no dot the index is -1
		// and the result is set to "".
		int index = fileName.lastIndexOf('.');
		int length = fileName.length();
		String extension = fileName.substring(index + 1 , length);
		if(index == -1) {
			extension = "";
		}
		return extension;
	}	
	
	
	public static String getSDAllSize(File path) {//获取分区总大小
		StatFs stat = new StatFs(path.getPath());
		/** 获取每个Block的大小 */
		long blockSize = stat.getBlockSize();
		/** 获取全部的Block数量 */
		long Blocks = stat.getBlockCount();
		// Total bytes are block count times block size, held in long so large partitions don't
		// overflow int, then formatted by FormetFileSize.
		return FormetFileSize(Blocks * blockSize);
	}

	/*
	 * 按指定高度缩小采样读取图片，内存不足时降低尺寸重试
	 * 
	 * @param path
	 * @param size
	 * @return
	 */
	public static Bitmap getBigSizePicFromSDCard(String path,int size)  {
		BitmapFactory.Options options =new BitmapFactory.Options();
		Bitmap bitmap= null;
		options.inJustDecodeBounds =true;
		BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds =false;
		// Uses the same height-ratio sampling as getBigSizeUrlImage; a ratio that is zero or
		// negative falls back to 1.
		int h = (int) (options.outHeight/(float)size);
		if(h <=0)
			h =1;
		options.inSampleSize = h;
		try{
			bitmap= BitmapFactory.decodeFile(path, options);	
		}catch (OutOfMemoryError e) {
			// On OutOfMemoryError it recurses with a target height 50 lower, which can raise the
			// sample size; e.g. outHeight 1200 gives 2 at size 600 and still 2 at 550, so
			// shrinking can take several rounds.
			bitmap=CommonUtils.getBigSizePicFromSDCard(path,size-50);
		}
		return bitmap;
	}
	public static int getErrorCodeResID(String errorcode){
		int resid;
		// Codes "1" to "10" each map to their own string; null and any other text fall to
		// errorcode_other, and null is allowed because equals is called on the literal.
		if("1".equals(errorcode)){
			resid=R.string.errorcode_1;
		}else if("2".equals(errorcode)){
			resid=R.string.errorcode_2;
		}else if("3".equals(errorcode)){
			resid=R.string.errorcode_3;
		}else if("4".equals(errorcode)){
			resid=R.string.errorcode_4;
		}else if("5".equals(errorcode)){
			resid=R.string.errorcode_5;
		}else if("6".equals(errorcode)){
			resid=R.string.errorcode_6;
		}else if("7".equals(errorcode)){
			resid=R.string.errorcode_7;
		}else if("8".equals(errorcode)){
			resid=R.string.errorcode_8;
		}else if("9".equals(errorcode)){
			resid=R.string.errorcode_9;
		}else if("10".equals(errorcode)){
			resid=R.string.errorcode_10;
		}else{
			resid=R.string.errorcode_other;
		}
		return resid;
		
	}

}
