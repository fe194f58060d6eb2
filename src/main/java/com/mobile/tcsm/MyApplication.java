/*
 * Process-wide application object that holds state shared across screens: the image-editing fields
 * cleared by initImgData, a lazily created database, a single-thread executor, and category and
 * city lists parsed once from asset XML files. Login details are read from the "loginMsgSettings"
 * preferences on each call. onCreate publishes the instance, creates the database, initialises the
 * map SDK and the image loader, and then, on background threads, starts MobileService, loads the
 * shared font and copies the launcher icon.
 */
package com.mobile.tcsm;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;

import com.baidu.mapapi.SDKInitializer;
import com.k.File.UtilAssets;
import com.mobile.tcsm.common.Constants;
import com.mobile.tcsm.jsonbean.AboutCommunity;
import com.mobile.tcsm.jsonbean.ActivitDetail;
import com.mobile.tcsm.jsonbean.Industry;
import com.mobile.tcsm.jsonbean.ProductDetail;
import com.mobile.tcsm.jsonbean.UserConfig;
import com.mobile.tcsm.services.MobileService;
import com.mobile.tcsm.utils.CommonUtils;
import com.mobile.tcsm.utils.MyXmlSerializer;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.brivaren.samecitybusiness.R;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.FinalDb;

public class MyApplication extends Application {
	/**
	 * Assigned in onCreate; getInstance returns null until then.
	 */
	private static MyApplication instance;
	public static final boolean isDebug = true;
	public static final String strKey="YOUR_BAIDU_MAP_KEY";
	private boolean isDownload;// 下载状态
	public boolean isSaveState = false;
	// 下面记录编辑信息界面
	public boolean isUpdate = false;
	public boolean isFirstLoad = false;
	public ArrayList<File> imgFiles = null;
	public String imgDir = null;
	public String logoPath = null;
	public int updatePosition = -1;
	public ArrayList<String> listBitmap = null;
	public ArrayList<String> image_ids = null;
	public int currentType;
	public File cameraImgFile = null;
	public ProductDetail.DataActivity.images[] allimg = null;
	public ActivitDetail.DataActivity.img[] huodongEditImgs = null;
	public AboutCommunity.AboutData.ShowImgs[] editCommunityImgs=null;
	public Bundle bundle=null;
	public int initNum = 0;
	/**
	 * 单线程执行器
	 */
	
	static ExecutorService singleThreadExecutor = null;

	public boolean isDownload() {
		return isDownload;
	}

	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}
	
	private String apkurl;

	public String getApkurl() {
		return apkurl;
	}

	public void setApkurl(String apkurl) {
		this.apkurl = apkurl;
	}

	/**
	 * 管理数据库
	 */
	private FinalDb db;
	/**
	 * onCreate normally assigns db first. This branch, which passes an explicit directory, only
	 * runs if getDb is called before onCreate has set db.
	 */
	public FinalDb getDb(){
		
		if(db==null){
		
			db=FinalDb.create(this,"/mnt/sdcard/", "tcsm.db", false, 1, null);
		}
		return db;
	}

	// 用户的配置信息
	private UserConfig userconfig;
	
	public UserConfig getUserconfig() {
		return userconfig;
	}

	public void setUserconfig(UserConfig userconfig) {
		this.userconfig = userconfig;
	}

	/**
	 * Returns null when no user id is stored; getUserName falls back to "defaultname" instead.
	 */
	public String getUser_id() {
		return this.getSharedPreferences("loginMsgSettings", MODE_PRIVATE).getString(
				"user_id", null);
	}

	/**
	 * 获取登陆用户的昵称
	 */
	public String getUserName() {
		return this.getSharedPreferences("loginMsgSettings", MODE_PRIVATE).getString(
				"user_name", "defaultname");

	}

	/**
	 * 内存中分类的信息
	 */
	//旧的分类
	private ArrayList<Industry> alllevel ;
	//新的分类信息
	private ArrayList<Industry> newalllevel;

	private ArrayList<Industry> allcity;

	

	/**
	 * 获得当前的应用的实例。
	 */
	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * Created on the first call and reused afterwards, so tasks submitted through it run one at a
	 * time in submission order.
	 */
	public static ExecutorService getThreadPoolSingle() {
		
		if (singleThreadExecutor == null) {
			singleThreadExecutor = Executors.newSingleThreadExecutor();
			
		}
		return singleThreadExecutor;
	}

	public void onCreate() {
		super.onCreate();
		instance = this;
		// The database is created before anything else so that getDb returns this instance from
		// then on.
		db=FinalDb.create(this,"tcsm.db", false, 1, null);
		SDKInitializer.initialize(this);

		
		
		// URIs that are empty show the morentu drawable. Corners are rounded with a radius of 10
		// px. RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888, so a 480x800 bitmap takes
		// about 750 KB instead of 1.5 MB.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(getApplicationContext().getResources().getDrawable(R.drawable.morentu))// URI为空时显示的图片
				.cacheInMemory(true)// 内存缓存
				.cacheOnDisk(true)// 硬盘缓存
				.displayer(new RoundedBitmapDisplayer(10))
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true)
				.build();
		File sdDir = new File(CommonUtils.MOREFUN_PATH + "avatar");

		// Decoded images kept in memory are capped at 480x800, and 3 worker threads run below
		// normal priority. LIFO makes the newest request load first. The downloader allows 5000 ms
		// to connect and 20000 ms to read, and cached files are named by MD5 inside the avatar
		// folder.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.memoryCacheExtraOptions(480, 800)
				.diskCacheExtraOptions(480, 800, null)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.defaultDisplayImageOptions(options)
				.diskCacheSize(50 * 1024 * 1024)
				.diskCache(new UnlimitedDiscCache(sdDir))
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.imageDownloader(new BaseImageDownloader(getApplicationContext(), 5000, 1000 * 20))
				.writeDebugLogs().build();
		// This must run before any ImageLoader display call anywhere in the app.
		ImageLoader.getInstance().init(config);
		// The service start and the font load run off the main thread. Until this thread finishes,
		// Constants.tf keeps its previous value, so readers must not assume the font is ready.
		new Thread() {
			public void run() {
				super.run();
				// 启动服务
				startService();
				Constants.tf = Typeface.createFromAsset(MyApplication.this
						.getAssets(), "fonts/"+"DroidSansFallback.ttf");
			}
		}.start();
		
		
		copyIconToSDAsync();

	}

	// 在后台线程把图标从assets复制到SD卡
	private void copyIconToSDAsync() {
		new Thread(new Runnable() {			
			@Override
			public void run() {
				UtilAssets.copyFileFromAssets(getApplicationContext(),
						"ic_launcher.png",Constants.imgPathDirName,
						"ic_launcher.png");
				
			}
		}).start();
		
	}

	/**
	 * The no-argument private method calls the inherited startService(Intent); the two differ only
	 * by their parameters.
	 */
	private void startService() {
		Intent intent = new Intent();
		intent.setClass(this, MobileService.class);
		startService(intent);

	}

	/**
	 * 获得总的分类信息;根据本地的XML文件自动的形成相应的分类信息
	 */
	public ArrayList<Industry> getAlllevel() {
		// Parsed once and then cached. If opening or parsing fails, the error is printed, the
		// field stays null and null is returned, so the next call tries again. getNewalllevel and
		// getAllcity follow the same rule.
		if (alllevel == null) {
			try {
				// 根据分类的文件得到xml；
				alllevel = MyXmlSerializer.readXml(this, getResources()
						.getAssets().open("all.xml"));

			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return alllevel;
	}

	/**
	 * 获得最新的行业信息
	 */
	public ArrayList<Industry> getNewalllevel() {
		if (newalllevel == null) {
			try {
				// 根据分类的文件得到xml；
				newalllevel = MyXmlSerializer.readXml(this, getResources()
						.getAssets().open("newhangye.xml"));

			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return newalllevel;
	}

	public ArrayList<Industry> getAllcity() {
		if (allcity == null) {
			try {
				// 根据分类的文件得到xml；
				allcity = MyXmlSerializer.readXml(this, getResources()
						.getAssets().open("citys.xml"));
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return allcity;
	}

	// 初始化 图片的信息
	public void initImgData() {
		// Puts the image-editing state back to its defaults: flags false, lists and arrays null,
		// updatePosition -1, counters 0. Call it before a new edit session so images from an
		// earlier one are not carried over.
		isSaveState = false;
		imgFiles = null;
		isUpdate = false;
		listBitmap = null;
		updatePosition = -1;
		allimg = null;
		image_ids = null;
		isFirstLoad = false;
		huodongEditImgs = null;
		logoPath = null;
		currentType=0 ;
		editCommunityImgs=null;
		initNum = 0;
	}
}
