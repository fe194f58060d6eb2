/*
 * Hosts the app's five-page main screen: a ViewPager of fragments driven by a bottom tab bar, plus
 * one-time hint overlays whose "already shown" flags live in the "share" preferences. onCreate
 * also starts background work, and each result comes back to the main thread through a handler.
 * That work is a version check that may start and bind the download service, a
 * community-membership lookup kept in CommonUse, push registration followed by sending the push
 * token to the server, and a location poll that may ask the user to switch the stored city. The
 * back key asks before quitting. Other components can close the activity by broadcasting its
 * action, and can observe every touch through registerMyTouchListener.
 */
package com.mobile.tcsm.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.k.app.Log;
import com.mobile.tcsm.BaseFragment;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.common.CommonUse;
import com.mobile.tcsm.common.Constants;
import com.mobile.tcsm.dialog.MyAlartDialog;
import com.mobile.tcsm.jsonbean.AndroidUpdate;
import com.mobile.tcsm.jsonbean.Industry;
import com.mobile.tcsm.jsonbean.MyJoinCommunity;
import com.mobile.tcsm.jsonbean.OneResult;
import com.mobile.tcsm.location.MyBaiduLotion;
import com.mobile.tcsm.location.MyLocation;
import com.mobile.tcsm.services.DownloadService;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.ui.addressbook.Tabs_AddressBokFragment;
import com.mobile.tcsm.ui.businessmess.Tabs_BusinessMessFragment;
import com.mobile.tcsm.ui.find.Tabs_FindFragment;
import com.mobile.tcsm.ui.my.MyFragment;
import com.mobile.tcsm.ui.publish.Tabs_PublishFragment;
import com.mobile.tcsm.utils.ActivityUtil;
import com.mobile.tcsm.utils.CommonMethod;
import com.mobile.tcsm.utils.NetworkTools;
import com.mobile.tcsm.utils.ToastUtil;
import com.mobile.tcsm.utils.Tool;
import com.mobile.tcsm.utils.UtilApp;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TabsMainActivity extends FragmentActivity {
	/**
	 * Hint images, each loaded into the overlay with the same suffix as used here: mImageView in
	 * mRel, mImageView1 in mRel1, and so on. mImageView3 is shared by several hints.
	 */
	public  ImageView mImageView,mImageView1,mImageView2,mImageView3,mImageView4;
	private RelativeLayout tab_shangxin,tab_addressbook,tab_publish,tab_find,tab_mine,topTitleBar;
	private TextView tv_shangxin, tv_addressbook, tv_publish, tv_find, tv_mine,title;
	private ImageView iv_shangxin,iv_addressbook,iv_publish,iv_find,iv_mine;
	/**
	 * Static, so it refers to the view of the most recently created instance; it is assigned in
	 * InitTextView.
	 */
	public  static TextView tipsNum; //用户框信息提醒
	private ViewPager mPager;
	private ArrayList<Fragment> fragmentsList;
	public int currIndex;
	public  RelativeLayout mRel,mRel1,mRel2,mRel3,mRel4;
	public Object hideBottomButton;
	/**
	 * "loginMsgSettings", "tcsm_settings" (the stored city under "firstcity" and its name under
	 * "location") and "share" (the one-time hint flags) respectively; the editors are created in
	 * onCreate.
	 */
	private SharedPreferences sharedPreferences,sharedPreferences1,sharedPreferences2;
	private SharedPreferences.Editor editor,editor1;
	/**
	 * Written by LocationTHread on its background thread and read by myHandler on the main thread.
	 * location is the city name of the current fix and cityId its id. myCityId is the stored
	 * "firstcity" id and mylocation that id's name.
	 */
	private String strlocation,location,mylocation,cityId,myCityId;
	private String token,cityId000;
	/**
	 * True from onResume until onStop; onNewIntent only rebinds the download service while it is
	 * true.
	 */
	private boolean isDestroy = true;//退出
	/**
	 * Apk address for a forced update; reset on every version reply and read again when the
	 * download dialog's button is pressed.
	 */
	private String url="";
    
	MyLocation myLocation;
	MyBaiduLotion myLotion;
	/**
	 * Runs on the main thread after LocationTHread posts; the message code is not checked. A
	 * changed city puts the new name into editor1, but it is only persisted when a dialog button
	 * commits editor1 or a later commit on the same editor does.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A null name means the fix gave no city, so the stored city is left alone and no
			// dialog appears.
			if (location!=null) {
				if (!location.equals(mylocation)) {
					editor1.putString("location", location);
					// An empty stored id means no city was ever chosen, so the second dialog
					// offers a default instead of a plain switch.
					if (!"".equals(myCityId)) {
						new MyAlartDialog(TabsMainActivity.this, "系统定位", "系统检测到您的位置发生变化，是否定位当前所在位置？",getString(R.string.btn_str_cancel), getString(R.string.btn_str_ok), new MyAlartDialog.DialogBtnClickListener() {
							@Override
							public void RightBtnOnClick(View v) {
								// The commit also saves the "location" name put just above; the
								// broadcast goes only to receivers holding BROADCAST_PERMISSION.
								editor1.putString("firstcity", cityId);
								editor1.commit();
								Intent intent = new Intent();  
								intent.setAction("Bustofind");  
								sendBroadcast(intent, Constants.BROADCAST_PERMISSION);
						   		Log.d("与上次位置不同，已经重新定位");	
							}

							@Override
							public void LeftBtnOnClick(View v) {
							}
						}).show();
					} else {
						new MyAlartDialog(TabsMainActivity.this, "系统定位", "您的位置信息为空，是否定位当前所在位置？若取消则默认为大连市",getString(R.string.btn_str_cancel), getString(R.string.btn_str_ok), new MyAlartDialog.DialogBtnClickListener() {
							@Override
							public void RightBtnOnClick(View v) {
								editor1.putString("firstcity", cityId);
								editor1.commit();
								Intent intent = new Intent();  
								intent.setAction("Bustofind");  
								sendBroadcast(intent, Constants.BROADCAST_PERMISSION);
						   		Log.d("位置信息为空，重新定位到"+cityId);
								
							}

							@Override
							public void LeftBtnOnClick(View v) {
								// On cancel with nothing stored, the name and id 3404 are written
								// together so later lookups by id and by name agree.
								if ("".equals(myCityId)) {
									editor1.putString("location", "大连");
									editor1.putString("firstcity", "3404");
									editor1.commit();
									Intent intent = new Intent();  
									intent.setAction("Bustofind");  
									sendBroadcast(intent, Constants.BROADCAST_PERMISSION);
							   		Log.d("位置信息为空，默认为大连");
								}
							}
						}).show();
					}
				}
			}
		}
	};

	/**
	 * Notified in registration order from dispatchTouchEvent. Being a list, the same listener
	 * registered twice is called twice, and each unregister removes one occurrence.
	 */
	private ArrayList<MyTouchListener> myTouchListeners = new ArrayList<MyTouchListener>();

	/**
	 * Callback the download service reports through; see callback below for the values it handles.
	 */
	public  interface ICallbackResult {
		void OnBackResult(Object result);
	}
	 /**
	  * Polls the location client once a second until it reports finished, then resolves names off
	  * the main thread. It posts to myHandler only when a coordinate exists, so a failed fix shows
	  * no dialog.
	  */
	 class LocationTHread extends Thread {
	 	public void run() {
	 		super.run();
	 		if (myLotion == null) {
			}else {
				while (!myLotion.getIsFinish()) {
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
	 		if (myLotion.myBDcoordinate != null) {
	 			// The latitude and longitude are passed as strings; the returned address is only
	 			// logged.
	 			strlocation = myLocation.getAddress(myLotion.getLatValue()+"", myLotion.getLongValue()+"");
	 			location=MyLocation.mycityname;
	 			myCityId = sharedPreferences1.getString("firstcity", "");
	 			// getSupplyName returns null for an unknown or empty id; location.equals(null) is
	 			// then false, so the change dialog appears. Example: stored "3404" whose title
	 			// equals the fix's city name gives equal names and no dialog.
	 			mylocation = getSupplyName(myCityId);//本地存储的城市名称
	 			cityId = getCityId(location);//本次百度定位的城市id
	 			Log.i("MyLog", "百度定位的城市名称::" + location + "    本地缓存的城市名称::" + mylocation
	 					+ "      " + strlocation);
	 			Log.d("百度定位城市名称为：：" + location + "======本地缓存定位城市名称为   " + mylocation);
	 			myHandler.sendEmptyMessage(1);
	 		}	
	 	}
	}
	@Override
    public void onCreate(Bundle savedInstanceState) {
		System.out.println("------=-=-=-=");
        super.onCreate(savedInstanceState);
        ActivityUtil.noTitleBar(this);
        ActivityUtil.initScreenData(this);
        setContentView(R.layout.activity_tabsmain);
        // The reply arrives later as message 5 on handler, which already exists as a field, so
        // starting this before the views are found is fine.
        checkVersion();
        mImageView=(ImageView) findViewById(R.id.tabsmain_img);
        mRel=(RelativeLayout) findViewById(R.id.tabsmain_rel);
        // Each overlay hides itself on tap; mRel4's tap also chains into mRel3 with a second
        // image, giving a two-step hint.
        mRel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mRel.setVisibility(View.GONE);
			}
		});
        mRel1=(RelativeLayout) findViewById(R.id.tabsmain_rel1);
        mRel1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mRel1.setVisibility(View.GONE);
			}
		});
        mImageView1=(ImageView) findViewById(R.id.tabsmain_img1);
        mRel2=(RelativeLayout) findViewById(R.id.tabsmain_rel2);
        mRel2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mRel2.setVisibility(View.GONE);
			}
		});
        mImageView2=(ImageView) findViewById(R.id.tabsmain_img2);
        mRel3=(RelativeLayout) findViewById(R.id.tabsmain_rel3);
        mRel3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mRel3.setVisibility(View.GONE);
			}
		});
        mImageView3=(ImageView) findViewById(R.id.tabsmain_img3);
        
        
        mRel4=(RelativeLayout) findViewById(R.id.tabsmain_rel4);
        mRel4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mRel4.setVisibility(View.GONE);
				mRel3.setVisibility(View.VISIBLE);
				UtilApp.loadIndicatorImg(TabsMainActivity.this, "drawable://" +R.drawable.shoucang1, mImageView3);
			}
		});
        mImageView4=(ImageView) findViewById(R.id.tabsmain_img4);
    	// The ViewPager needs the tab views, so InitTextView must run before InitViewPager, which
    	// styles tv_shangxin and iv_shangxin.
    	myLocation();
    	registerBroadcaset();
    	//启动腾讯信鸽推送信息
    	initXGPushMsg();
        InitTextView();
        InitViewPager();
        getCommunity();
        //大连本地城市定位id==3404
        sharedPreferences=getSharedPreferences("loginMsgSettings", Context.MODE_PRIVATE);
        editor =sharedPreferences.edit();
        sharedPreferences1=getSharedPreferences("tcsm_settings",Context.MODE_PRIVATE);
        editor1 =sharedPreferences1.edit();
        
        sharedPreferences2=getSharedPreferences("share",Context.MODE_PRIVATE);
        // Defaults to true, so the first launch shows the overlay and then writes false; after
        // that it never shows again. The local editor shadows the field of the same name.
        boolean isMy= sharedPreferences2.getBoolean("isMy", true);
        SharedPreferences.Editor editor=sharedPreferences2.edit();
        if (isMy) {
    	   mImageView.setImageResource(R.drawable.mys);
    	   mRel.setVisibility(View.VISIBLE);
    	   editor.putBoolean("isMy", false);
    	   editor.commit();
    	   
        }
	}
	@Override
	protected void onStart() {
		Log.d("msg", "onStart-------------");
		super.onStart();
		// A false "isCompany" jumps to page 3 once, then both flags are reset to true so the jump
		// does not repeat on the next start.
		SharedPreferences preferences = getSharedPreferences("myCompany", Context.MODE_PRIVATE);
		boolean isCompany=preferences.getBoolean("isCompany", true);
        if (!isCompany) {
        	this.mPager.setCurrentItem(3);
			tv_find.setTextColor(getResources().getColor(R.color.tabtextclo));
			iv_find.setBackgroundResource(R.drawable.tab_sxs);
			preferences = getSharedPreferences("myCompany", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("isCompany", true);
			editor.putBoolean("isCompanys", true);
			editor.commit();	
		}
	}
	public void hideBottomButton() {
		mRel2.setVisibility(View.GONE);
	}
	public void noHideBottomButton() {
		mRel2.setVisibility(View.VISIBLE);
	}
	public void setBottomBg(int id) {
		UtilApp.loadIndicatorImg(this, "drawable://" + id, mImageView2);
	}
	
	/**
	 * 定位功能
	 */
	private void myLocation() {
		// Starts the location client, then the thread that waits for it to finish.
		myLotion = new MyBaiduLotion(this);
		myLocation = new MyLocation();
		myLotion.opetateClient();
		new LocationTHread().start();
		
	}
    
	
	/**
	 * 注册广播
	 */
	private void registerBroadcaset() {
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.android.action.TabsMainActivity");
		// Only senders holding BROADCAST_PERMISSION can close this activity; the receiver is
		// unregistered in onDestroy.
		registerReceiver(mBroadcastReceiver, intentfilter, Constants.BROADCAST_PERMISSION, null);
	}
	
	/**
	 * 根据用户id判断是否有组织并保存入缓存
	 */
	private void getCommunity(){
		// The network call runs off the main thread. If parsing throws, CommonUse.myJoinCommunity
		// keeps whatever value it had before.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params=new HashMap<String, String>();
				params.put("user_id", MyApplication.getInstance().getUser_id());
				String result=RequestDataManager.GetResultByParam("/api/communitymember/check", params);
				MyJoinCommunity jc = new MyJoinCommunity();
				try {
					jc = JsonDataGetApi.getObject(String.valueOf(result), jc);
					CommonUse.myJoinCommunity=jc;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		// Drops pending retries (-1 re-register token, 6 re-register push) so no registration work
		// starts after the activity is gone.
		handler.removeMessages(-1);
		handler.removeMessages(6);
		super.onDestroy();
	}
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.android.action.TabsMainActivity"))
			{
				TabsMainActivity.this.finish();
			}
		}
	};
	/**
	 * 启动腾讯信鸽推送信息
	 */
	private void initXGPushMsg() {
		//启用debug模式可在logcat中查看info日志，默认没有启用
        XGPushConfig.enableDebug(this, true);
        // On success the token is stored in "tokenSpf" and, if non-empty, sent to the server. An
        // empty token or a failure schedules message 6, which calls this method again after
        // RETRY_DELAY; this repeats until it succeeds or onDestroy removes the message.
        XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {
			@Override
			public void onSuccess(Object data, int flag) {
				token=(String) data;
				//在这里上传token到服务器
				SharedPreferences.Editor editor = getSharedPreferences("tokenSpf",Context.MODE_PRIVATE).edit();
        		editor.putString("token", token);
        		editor.commit();
        		System.out.println(data);
    			if (!Tool.isEmpty(token)) {
    				registerToken();
				}else {
					handler.sendEmptyMessageDelayed(6, RETRY_DELAY);
				}
			}
			@Override
			public void onFail(Object data, int errCode, String msg) {
				handler.sendEmptyMessageDelayed(6, RETRY_DELAY);
			}
		});
        
	}
	
	/* 注册平台推送token */
	private void registerToken() {
		// Reads the token field when the thread runs. The reply goes to handler as message 0; an
		// exception schedules message -1 to try again after RETRY_DELAY.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, String> params=new HashMap<String, String>();
					params.put("user_id", MyApplication.getInstance().getUser_id());
					params.put("token", token);
					params.put("type", "2");
					String result=RequestDataManager.GetResultByParam("/api/push/register", params);
					Log.i("msg", "registerToken----result-----"+result);	
					Message msg = new Message();
					msg.what = 0;
					msg.obj = result;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessageDelayed(-1, RETRY_DELAY);
				}
			}
		}).start();			
	}
	
	/* 注销平台推送token */
	private void unRegisterToken() {
		// Takes the token from "tokenSpf" rather than the field. The reply is posted as message 3
		// and an exception as message 4, and both lead to finish(), so quitting waits for this
		// request.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, String> params=new HashMap<String, String>();
					params.put("user_id", MyApplication.getInstance().getUser_id());
					
					params.put("token", getSharedPreferences("tokenSpf", Context.MODE_PRIVATE).getString("token", null));
					params.put("type", "2");
					String result=RequestDataManager.GetResultByParam("/api/push/cancel", params);
					Log.i("msg", "unRegisterToken----result-----"+result);	
					Message msg = new Message();
					msg.what = 3;
					msg.obj = result;
					handler.sendMessage(msg);
					
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(4);
				}
			}
		}).start();			
	  }
	/** The pause before a failed push registration is tried again. */
	private static final long RETRY_DELAY = 30 * 1000;
	/**
	 * Message codes: -1 re-register the token, 0 register reply, 3 cancel reply, 4 cancel failure,
	 * 5 version reply, 6 re-register push. The handler is created during field initialisation on
	 * the main thread, so replies run there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				registerToken();
				break;
			case 0:
				OneResult oneResult = new OneResult();
				try {
					oneResult = com.mobile.tcsm.services.JsonDataGetApi.getObject(String.valueOf(msg.obj.toString()),oneResult);
					// A result of "0" counts as success and re-saves the token. Any other result
					// or a parse error tries again in 30 seconds.
					if ("0".equals(oneResult.getResult())) {
						getSharedPreferences("tokenSpf",Context.MODE_PRIVATE).edit().putString("token", token).commit();
					} else {
						handler.sendEmptyMessageDelayed(-1, RETRY_DELAY);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessageDelayed(-1, RETRY_DELAY);
				}
				break;
			case 4:
				finish();
				break;
			case 3:
				oneResult = new OneResult();
				try {
					oneResult = com.mobile.tcsm.services.JsonDataGetApi.getObject(String.valueOf(msg.obj.toString()),oneResult);
					// The token is cleared only on "0", but the activity finishes on every path.
					if ("0".equals(oneResult.getResult())) {
						getSharedPreferences("tokenSpf",Context.MODE_PRIVATE).edit().putString("token", null).commit();
						finish();
					} else {
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
					finish();
				}
				break;
				
			case 5:
				AndroidUpdate update = new AndroidUpdate();
				try {
					// When checkVersion's request threw, obj is null, so toString throws here and
					// the catch only logs; no toast appears in that case.
					url = "";
					update = com.mobile.tcsm.services.JsonDataGetApi.getObject(String.valueOf(msg.obj.toString()), update);
					// Holds the package's versionName, compared as a plain string with the
					// server's version. For example, "1.2" against "1.3" differs and counts as an
					// update.
					String versionCode = String.valueOf(getVersionCode(getApplicationContext()));
					if ("0".equals(update.getResult())) {
						// getData()[0] needs a non-empty array; an empty one throws into the outer
						// catch. Only forced updates (is_forced "1") act; a newer optional version
						// is ignored.
						if (!versionCode.equals(update.getData()[0].version)) {
							if (update.getData()[0].is_forced.equals("1")) {
								// 发现新版本
								url = update.getData()[0].url;
								if (NetworkTools.isWifi(TabsMainActivity.this)) {
									// The address is handed over through MyApplication before the
									// service starts. startService keeps the service alive beyond
									// the binding, and conn starts the download once bound.
									MyApplication.getInstance().setApkurl(url);
									Intent it = new Intent(TabsMainActivity.this, DownloadService.class);
									startService(it);
									bindService(it, conn, Context.BIND_AUTO_CREATE);
								} else {
									// The button reads the url field at click time, not the value
									// when the dialog was built.
									MyAlartDialog alartDialog = new MyAlartDialog(TabsMainActivity.this, "版本更新","最新版本为V" + update.getData()[0].version + ",温情提示 ,您处在移动网络环境下,建议您在wifi环境下进行更新。","取消", "下载", new MyAlartDialog.DialogBtnClickListener() {
														@Override
														public void RightBtnOnClick(View v) {
															// 在这里开启下载服务
															MyApplication.getInstance().setApkurl(url);
															Intent it = new Intent(TabsMainActivity.this, DownloadService.class);
															startService(it);
															bindService(it,conn,Context.BIND_AUTO_CREATE);
														}
														@Override
														public void LeftBtnOnClick(View v) {
														}
													});
									alartDialog.show();
								}
								
							}
						}

					} else if ("4".equals(update.getResult())) {

					} else {
						ToastUtil.showToastWaring(TabsMainActivity.this, "检查更新失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case 6:
				initXGPushMsg();
				break;
			default:
				break;
			}
		}
	};
	private void InitTextView() {
		topTitleBar=(RelativeLayout) findViewById(R.id.top);
		// The title bar is hidden, though its title text is still updated on every tab change.
		topTitleBar.setVisibility(View.GONE);
        tab_shangxin = (RelativeLayout) findViewById(R.id.tab_shangxin);
        tab_addressbook = (RelativeLayout) findViewById(R.id.tab_addressbook);
        tab_publish = (RelativeLayout) findViewById(R.id.tab_publish);
        tab_find = (RelativeLayout) findViewById(R.id.tab_find);
        tab_mine = (RelativeLayout) findViewById(R.id.tab_mine);
        
        // Each tab's index equals its page's position in fragmentsList.
        tab_shangxin.setOnClickListener(new MyOnClickListener(0));
        tab_addressbook.setOnClickListener(new MyOnClickListener(1));
        tab_publish.setOnClickListener(new MyOnClickListener(2));
        tab_find.setOnClickListener(new MyOnClickListener(3));
        tab_mine.setOnClickListener(new MyOnClickListener(4));
        
        tv_shangxin = (TextView) findViewById(R.id.tv_shangxin);
        tv_addressbook = (TextView) findViewById(R.id.tv_addressbook);
        tv_publish = (TextView) findViewById(R.id.tv_publish);
        tv_find = (TextView) findViewById(R.id.tv_find);
        tv_mine = (TextView) findViewById(R.id.tv_mine);
        
        title=(TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.tab_shangxin));
        
        iv_shangxin = (ImageView) findViewById(R.id.iv_shangxin);
        iv_addressbook = (ImageView) findViewById(R.id.iv_addressbook);
        iv_publish = (ImageView) findViewById(R.id.iv_publish);
        iv_find = (ImageView) findViewById(R.id.iv_find);
        iv_mine = (ImageView) findViewById(R.id.iv_mine);
        tipsNum=(TextView) findViewById(R.id.tipsNum);
    }
    /**
     * 初始化Viewpager页面
     */
    private void InitViewPager() {
        mPager = (ViewPager) findViewById(R.id.vPager);
        fragmentsList = new ArrayList<Fragment>();
        Fragment busMess = new Tabs_BusinessMessFragment();
        Fragment addrBook = new Tabs_AddressBokFragment();
        Fragment puBlish = new Tabs_PublishFragment();
        Fragment find = new Tabs_FindFragment();
        Fragment myCenter = new MyFragment();
        
        // Insertion order defines the page indexes that the tab listeners and
        // changeTabColorAndImageByIndex rely on.
        fragmentsList.add(busMess);
        fragmentsList.add(addrBook);
        fragmentsList.add(puBlish);
        fragmentsList.add(find);
        fragmentsList.add(myCenter);
        
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
            	 resetAllTabsColorAndImg();
				 changeTabColorAndImageByIndex(index);
				 ((BaseFragment) fragmentsList.get(index)).refulashView();
            }

            
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            public void onPageScrollStateChanged(int arg0) {
            }
        });
       
        // A limit of 4 with five pages keeps every page alive, so switching tabs never recreates a
        // fragment.
        mPager.setOffscreenPageLimit(4);
        //页面适配
        mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),fragmentsList));
        //页面位置
        mPager.setCurrentItem(0);
        tv_shangxin.setTextColor(getResources().getColor(R.color.tabtextclo));
		iv_shangxin.setBackgroundResource(R.drawable.tab_sxs);
        
    }
    /**
     * Tabs 默认
     */
	public void resetAllTabsColorAndImg() {
		tv_shangxin.setTextColor(getResources().getColor(R.color.textclo2));
		tv_addressbook.setTextColor(getResources().getColor(R.color.textclo2));
		tv_publish.setTextColor(getResources().getColor(R.color.textclo2));
		tv_find.setTextColor(getResources().getColor(R.color.textclo2));
		tv_mine.setTextColor(getResources().getColor(R.color.textclo2));
		
		iv_shangxin.setBackgroundResource(R.drawable.tab_sx);
		iv_addressbook.setBackgroundResource(R.drawable.tab_txl);
		iv_publish.setBackgroundResource(R.drawable.tab_fb);
		iv_find.setBackgroundResource(R.drawable.tab_fx);
        iv_mine.setBackgroundResource(R.drawable.tab_my);
     }
	/**
	 * Tabs 选择
	 * @param index
	 */
    public void changeTabColorAndImageByIndex(int index) {
		// An index outside 0–4 matches no case and leaves every tab in the reset style.
		switch (index) {
		case 0:
			tv_shangxin.setTextColor(getResources().getColor(R.color.tabtextclo));
			iv_shangxin.setBackgroundResource(R.drawable.tab_sxs);
			title.setText(getResources().getString(R.string.tab_shangxin));
			break;
		case 1:
			tv_addressbook.setTextColor(getResources().getColor(R.color.tabtextclo));
			iv_addressbook.setBackgroundResource(R.drawable.tab_txls);
			title.setText(getResources().getString(R.string.tab_addressbook));
			break;
		case 2: 
			tv_publish.setTextColor(getResources().getColor(R.color.tabtextclo));
			iv_publish.setBackgroundResource(R.drawable.tab_fbs);
			title.setText(getResources().getString(R.string.tab_publish));
			break;
		case 3:
			tv_find.setTextColor(getResources().getColor(R.color.tabtextclo));
			iv_find.setBackgroundResource(R.drawable.tab_fxs);
			title.setText(getResources().getString(R.string.tab_find));
			break;
		case 4:
			tv_mine.setTextColor(getResources().getColor(R.color.tabtextclo));
			iv_mine.setBackgroundResource(R.drawable.tab_mys);
			title.setText(getResources().getString(R.string.tab_mine));
			break;
		}
	}
    
    public void registerMyTouchListener(MyTouchListener myTouchListener) {
		myTouchListeners.add(myTouchListener);
	}
	
	public void unRegisterMyTouchListener(MyTouchListener myTouchListener) {
		myTouchListeners.remove(myTouchListener);
	}
	
	public interface MyTouchListener {
		public boolean onTouchEvent(MotionEvent ev);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every listener sees each event before normal dispatch. Their return values are ignored,
		// so none of them can consume an event.
		for (MyTouchListener listener : myTouchListeners) {
			listener.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Binds a fixed tab index and forwards clicks to setIndex.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;
		
		public MyOnClickListener(int i) {
			index = i;
		}
		@Override
		public void onClick(View v) {
			setIndex(index);
		}
	};
    /**
     * The first click on each tab shows its hint overlay and stores a false flag in "share", so
     * each hint appears once. Tabs 1 and 3 share mRel3 with different images, and tab 0 shows
     * mRel4, whose tap then shows mRel3. Only tab 0 sets Tabs_BusinessMessFragment.flag and
     * broadcasts. The page jump is unanimated; onPageSelected restyles the tabs when the page
     * changes.
     */
    public void setIndex(int index){
		switch (index) {
		case 0:
			Tabs_BusinessMessFragment.flag=true;
			Intent intent = new Intent("Tabs_BusinessMessFragment"); 
            sendBroadcast(intent, Constants.BROADCAST_PERMISSION);
            boolean isBusinessInfor=sharedPreferences2.getBoolean("isBusinessInfor", true);
            SharedPreferences.Editor editor=sharedPreferences2.edit();
            if (isBusinessInfor) {
         	   UtilApp.loadIndicatorImg(TabsMainActivity.this, "drawable://" +R.drawable.start, mImageView4);
         	   mRel4.setVisibility(View.VISIBLE);
         	   editor.putBoolean("isBusinessInfor", false);
         	   editor.commit();
            }
            
			break;
		case 1 :
			Tabs_BusinessMessFragment.flag=false;;
			 boolean isAddressInfor=sharedPreferences2.getBoolean("isAddressInfor", true);
	         SharedPreferences.Editor editor1=sharedPreferences2.edit();
	         if (isAddressInfor) {
	      	   UtilApp.loadIndicatorImg(TabsMainActivity.this, "drawable://" +R.drawable.lianxiren, mImageView3);
	      	   mRel3.setVisibility(View.VISIBLE);
	      	   editor1.putBoolean("isAddressInfor", false);
	      	   editor1.commit();
	         }
			break;
		case 2 :
			Tabs_BusinessMessFragment.flag=false;
			boolean isPublishInfor=sharedPreferences2.getBoolean("isPublishInfor", true);
	         SharedPreferences.Editor editor3=sharedPreferences2.edit();
	         if (isPublishInfor) {
	      	   UtilApp.loadIndicatorImg(TabsMainActivity.this, "drawable://" +R.drawable.fabu1, mImageView2);
	      	   mRel2.setVisibility(View.VISIBLE);
	      	   editor3.putBoolean("isPublishInfor", false);
	      	   editor3.commit();
	         }
			break;
		case 3 :
			Tabs_BusinessMessFragment.flag=false;
			boolean isFind=sharedPreferences2.getBoolean("isFind", true);
	         SharedPreferences.Editor editor2=sharedPreferences2.edit();
	         if (isFind) {
	      	   UtilApp.loadIndicatorImg(TabsMainActivity.this, "drawable://" +R.drawable.fuldxiao, mImageView3);
	      	   mRel3.setVisibility(View.VISIBLE);
	      	   editor2.putBoolean("isFind", false);
	      	   editor2.commit();
	         }
			break;
		case 4 :
			Tabs_BusinessMessFragment.flag=false;
			boolean isInfo_my=sharedPreferences2.getBoolean("isInfoMy", true);
	         SharedPreferences.Editor editor4=sharedPreferences2.edit();
	         if (isInfo_my) {
	      	   UtilApp.loadIndicatorImg(TabsMainActivity.this, "drawable://" +R.drawable.info_my, mImageView1);
	      	   mRel1.setVisibility(View.VISIBLE);
	      	   editor4.putBoolean("isInfoMy", false);
	      	   editor4.commit();
	         }
			break;
		}
		mPager.setCurrentItem(index,false);
	}
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragmentsList;
        /**
         * Leaves fragmentsList unset; only the list constructor gives a usable adapter, and that
         * is the one used here.
         */
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public MyFragmentPagerAdapter(FragmentManager fm,ArrayList<Fragment> fragments) {
            super(fm);
            this.fragmentsList = fragments;
        }
        @Override
        public int getCount() {
            return fragmentsList.size();
        }
        @Override
        public Fragment getItem(int arg0) {
            return fragmentsList.get(arg0);
        }
        @Override
        public int getItemPosition(Object object) {
            // Defers to the default, which keeps existing pages in place when the data set
            // changes.
            return super.getItemPosition(object);
        }
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back always returns true, so the key is consumed whether or not the user confirms.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			MyAlartDialog alartDialog2 = new MyAlartDialog(TabsMainActivity.this, "退出程序", "确定退出程序？",
					getString(R.string.btn_str_cancel),
					getString(R.string.btn_str_ok),
					new MyAlartDialog.DialogBtnClickListener() {
						@Override
						public void RightBtnOnClick(View v) {
							// Without saved auto-login, push is unregistered and the server token
							// cancelled, and handler finishes the activity when that request
							// returns. With auto-login, the activity finishes at once and the
							// token stays registered.
							if (!CommonMethod.getIsAutoLoginSavedData(getApplicationContext())) {
								XGPushManager.unregisterPush(getApplicationContext());
								unRegisterToken();
						   	} else {
							   finish();
							   
						   	}
						}
						@Override
						public void LeftBtnOnClick(View v) {
						}
					});
			alartDialog2.show();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	
	/**
	 * Linear scan of the cached city list by id. The last match wins, an empty list or id gives
	 * null, and any Throwable is logged and ends the scan with the name found so far.
	 */
	private String getSupplyName(String Industry_id) {
		String supplyName = null;
		try {
			ArrayList<Industry> allData = MyApplication.getInstance().getAllcity();
			if (!Tool.isEmpty(allData)&&!Tool.isEmpty(Industry_id)) {
				for (int i = 0; i < allData.size(); i++) {
					if (allData.get(i).getId().equals(Industry_id)) {
						supplyName = allData.get(i).getTitle();
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return supplyName;
	}
	/**
	 * Mirror of getSupplyName, matching by title and returning the id, or null.
	 */
	private String getCityId(String cityName) {
		String myCityId = null;
		try {
			ArrayList<Industry> allData = MyApplication.getInstance().getAllcity();
			if (!Tool.isEmpty(allData)&&!Tool.isEmpty(cityName)) {
				for (int i = 0; i < allData.size(); i++) {
					if (allData.get(i).getTitle().equals(cityName)) {
						myCityId = allData.get(i).getId();
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return myCityId;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.w("tag", "dsdddddddddddddddddddddddddd");
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case 0:
			if (data != null) {
				// String.valueOf turns a missing "id" extra into the text "null", which is then
				// stored as the city.
				cityId000 = String.valueOf(data.getStringExtra("id"));
				editor1.putString("firstcity", cityId000);
				editor1.commit();
				Intent intentfind = new Intent();                      //查找页面城市显示变化
				intentfind.setAction("com.android.action.changefindlocation");
				sendBroadcast(intentfind, Constants.BROADCAST_PERMISSION);
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 通知消息附带数据的接收处理
		if (isDestroy && MyApplication.getInstance().isDownload()) {
			Intent it = new Intent(TabsMainActivity.this, DownloadService.class);
			startService(it);
			bindService(it,conn,Context.BIND_AUTO_CREATE);
		}
		Log.d(" notification  onNewIntent");
	}
	@Override
	protected void onStop() {
		super.onStop();
		isDestroy = false;
		Log.d(" notification  onStop");
	}
	@Override
	protected void onResume() {
		isDestroy = true;
		super.onResume();
	}
	private DownloadService.DownloadBinder binder;
	/**
	 * Once bound, it registers callback with the service and starts the download; isBinded follows
	 * the connection state.
	 */
	ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			isBinded = false;
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = (DownloadService.DownloadBinder) service;
			Log.d("服务启动!!!");
			isBinded = true;
			binder.addCallback(callback);
			binder.start();
		}

	};
	private boolean isBinded;
	
	/**
	 * Each result other than "finish" must be an Integer; it is forwarded to mHandler as the
	 * message code.
	 */
	private ICallbackResult callback = new ICallbackResult() {

		@Override
		public void OnBackResult(Object result) {
			if (!"finish".equals(result)) {
				int i = (Integer) result;
				mHandler.sendEmptyMessage(i);
			}
		}
	};
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
		};
	};
	
	/**
	 * Posts the reply as message 5; on an exception it posts 5 without an object, which the
	 * handler's catch absorbs.
	 */
	private void checkVersion() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, String> params=new HashMap<String, String>();
					params.put("type", "2");
					String result=RequestDataManager.GetResultByParam("/api/currentversion/check", params);
					Log.i("msg", "registerToken----result-----"+result);	
					Message msg = new Message();
					msg.what = 5;
					msg.obj = result;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(5);
				}
			}
		}).start();			
	}
	/**
	 * Returns the versionName of the literally named package, or "0" if that package is not found.
	 */
	private String getVersionCode(Context ctx) {
		String versionCode ="0";
		PackageManager pm = ctx.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo("com.brivaren.samecitybusiness", 0);
			versionCode =pi.versionName;
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return versionCode;
	}
}
