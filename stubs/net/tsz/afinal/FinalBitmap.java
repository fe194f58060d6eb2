/*
 * Small replacement written for this project for the afinal library's FinalBitmap (not served by
 * any package registry), from its callers: hands image loading on to universal-image-loader, which
 * loads off the main thread and sets the image on the view.
 */
package net.tsz.afinal;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class FinalBitmap {

	private FinalBitmap() {
	}

	/** Sets up the shared loader with defaults unless the application already has. */
	public static FinalBitmap create(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		synchronized (FinalBitmap.class) {
			if (!loader.isInited()) {
				loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
			}
		}
		return new FinalBitmap();
	}

	/** Loads uri into imageView, caching in memory and on disk as asked, with rounded corners. */
	public void display(ImageView imageView, String uri, boolean cacheInMemory, boolean cacheOnDisk,
			int cornerRadiusPixels) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(cacheInMemory)
				.cacheOnDisk(cacheOnDisk)
				.displayer(new RoundedBitmapDisplayer(cornerRadiusPixels))
				.build();
		ImageLoader.getInstance().displayImage(uri, imageView, options);
	}
}
