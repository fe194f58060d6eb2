/*
 * Drives the settings screen, where each server call goes through exeRequest with the shared
 * interactive object, keyed by an integer id. At start, request 4 fetches the user's five privacy
 * and notification flags. They are copied into the application-wide userconfig and the
 * "tcsm_settings" preferences, then shown on the switches. Flipping a switch stores that flag and
 * request 0 posts all five flags back. Request 1 checks for a new version and can start and bind
 * DownloadService. Request 111 cancels push on the server during logout before local login data is
 * cleared and the guide screen opens.
 */
package com.mobile.tcsm.ui.my;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.k.File.UtilSharedPreferences;
import com.k.app.Log;
import com.mobile.tcsm.common.Constants;
import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.dialog.MyAlartDialog;
import com.mobile.tcsm.jsonbean.AndroidUpdate;
import com.mobile.tcsm.jsonbean.OneResult;
import com.mobile.tcsm.jsonbean.UserConfig;
import com.mobile.tcsm.services.DownloadService;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.ui.GuideActivity;
import com.mobile.tcsm.ui.addressbook.BlackListActivity;
import com.mobile.tcsm.utils.CommonUtils;
import com.mobile.tcsm.utils.FileSizeUtil;
import com.mobile.tcsm.utils.ToastUtil;
import com.mobile.tcsm.view.WiperSwitch;
import com.tencent.android.tpush.XGPushManager;
import com.brivaren.samecitybusiness.R;

import java.util.HashMap;
import java.util.Map;

/**
 * OnChanged serves all five WiperSwitches, while onClick is wired only to the help row; every
 * other row has its own anonymous listener.
 */
public class MySettingActivity extends BaseActivity implements WiperSwitch.OnChangedListener, View.OnClickListener{
	private TextView datasize;
	private RelativeLayout dataclean;
	private WiperSwitch switch_newmessage,switch_newgroupmessage;
	private WiperSwitch switch_phone,switch_email,switch_friend;
	private RelativeLayout hepling,view,blacklist,checkupdate,changepass;
	private Button logoutBtn;
	private String url;
	/**
	 * Holds the five switch flags under "phone", "email", "friend", "newmessage" and
	 * "newgroupmessage", plus "autologin"; the single editor is reused for every write.
	 */
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private AndroidUpdate update;
	/**
	 * True while the screen is resumed and false after onStop; onNewIntent restarts a download
	 * only when it is true.
	 */
	private boolean isDestroy = true;
	/**
	 * Set only by conn's callbacks, to track whether DownloadService is currently connected.
	 */
	private boolean isBinded;
	private DownloadService.DownloadBinder binder;
	/**
	 * Finds the views and attaches listeners, then sends request 4 last; the switches keep their
	 * layout state until that reply reaches initData.
	 */
	@Override
	public void init() { 
		
		Log.i("page flag");
		sharedPreferences = getSharedPreferences("tcsm_settings", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		setTitleString(getString(R.string.mysetting));
		datasize=(TextView) findViewById(R.id.datasize);
		dataclean=(RelativeLayout) findViewById(R.id.dataclean);
		hepling=(RelativeLayout) findViewById(R.id.hepling);
		switch_phone=(WiperSwitch) findViewById(R.id.switch_phone);
		switch_email=(WiperSwitch) findViewById(R.id.switch_email);
		switch_friend=(WiperSwitch) findViewById(R.id.switch_friend);
		switch_newmessage=(WiperSwitch) findViewById(R.id.switch_newmessage);
		switch_newgroupmessage=(WiperSwitch) findViewById(R.id.switch_newgroupmessage);
		switch_phone.setOnChangedListener(this);
		switch_email.setOnChangedListener(this);
		switch_friend.setOnChangedListener(this);
		switch_newmessage.setOnChangedListener(this);
		switch_newgroupmessage.setOnChangedListener(this);
		hepling.setOnClickListener(this);
		dataclean.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showDataCleanAlert();
			}
		});
		logoutBtn=(Button) findViewById(R.id.logoutBtn);
		logoutBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyAlartDialog alartDialog=new MyAlartDialog(MySettingActivity.this, "退出程序", "确定退出程序？", getString(R.string.btn_str_cancel), getString(R.string.btn_str_ok), new MyAlartDialog.DialogBtnClickListener() {
					
					@Override
					public void RightBtnOnClick(View v) {
						doLoginOut();
					}

					@Override
					public void LeftBtnOnClick(View v) {
					}
				});
				alartDialog.show();
			}
		});
		view=(RelativeLayout) findViewById(R.id.view);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(MySettingActivity.this, MyViewActivity.class);
				startActivity(intent);
				
			}
		});
		blacklist=(RelativeLayout) findViewById(R.id.blacklist);
		blacklist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(MySettingActivity.this, BlackListActivity.class);
				startActivity(intent);
			}
		});
		checkupdate=(RelativeLayout) findViewById(R.id.checkupdate);
		checkupdate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    // Request 1 asks the server for the current version; the reply is handled in
			    // onPostExecute.
			    exeRequest(1, null, interactive);
			}
		});
		changepass=(RelativeLayout) findViewById(R.id.changepass);
		changepass.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(MySettingActivity.this, ChangePasswordActivity.class);
				startActivity(intent);
			}
		});
		exeRequest(4, null, interactive);
	}

	/**
	 * Serves every request from this screen. doInBackground builds and sends the call for ids 0,
	 * 1, 4 and 111 and onPostExecute handles the reply. Any other id returns null and does
	 * nothing.
	 */
	Interactive interactive = new Interactive() {
		@Override
		public void onPreExecute(int id) {

		}

		@Override
		public void onCancelled(int id) {
		}

		@Override
		public Object doInBackground(Object params, int id) {
			Object obj = null;

			// Sends all five flags, not just the one that changed, with "1" for a true preference
			// and "0" for false or unset. Example: only phone and friend on gives
			// mobile_visibility=1, email_visibility=0, friend_verification=1, personal_reminder=0,
			// community_reminder=0.
			if (id == 0) {
				Map<String, String> vars = new HashMap<String, String>();
				vars.put("user_id", ((MyApplication) getApplicationContext())
						.getUser_id());
				if (!sharedPreferences.getBoolean("phone", false)) {
					vars.put("mobile_visibility", "0");
				} else {
					vars.put("mobile_visibility", "1");
				}
				if (!sharedPreferences.getBoolean("email", false)) {
					vars.put("email_visibility", "0");
				} else {
					vars.put("email_visibility", "1");
				}
				if (!sharedPreferences.getBoolean("friend", false)) {
					vars.put("friend_verification", "0");
				} else {
					vars.put("friend_verification", "1");
				}
				if (!sharedPreferences.getBoolean("newmessage", false)) {
					vars.put("personal_reminder", "0");
				} else {
					vars.put("personal_reminder", "1");
				}
				if (!sharedPreferences.getBoolean("newgroupmessage", false)) {
					vars.put("community_reminder", "0");
				} else {
					vars.put("community_reminder", "1");
				}
				obj = RequestDataManager.GetResultByParam(
						"/api/userconfig/edit", vars);
			} else if (id == 1) {
				Map<String, String> vars = new HashMap<String, String>();
				// The same type value "2" is also sent with the push-cancel request.
				vars.put("type", "2");
				obj = RequestDataManager.GetResultByParam(
						"/api/currentversion/check", vars);
				Log.i("msg", "ver" + obj);

			}else if(id == 4){
				Map<String, String> vars = new HashMap<String, String>();
				vars.put("user_id", ((MyApplication) getApplicationContext())
						.getUser_id());
				obj = RequestDataManager.GetResultByParam(
						"/api/userconfig/get", vars);
			}else if(id == 111){
				Map<String, String> vars = new HashMap<String, String>();
				
				vars.put("user_id", ((MyApplication) getApplicationContext())
						.getUser_id());
				
				// The push token is read from its own "tokenSpf" file; if no token was stored,
				// null goes into the map.
				SharedPreferences sp = getSharedPreferences("tokenSpf",
						Context.MODE_PRIVATE);
				
				vars.put("token", sp.getString("token", null));
				vars.put("type", "2");
				
				obj = RequestDataManager.GetResultByParam("/api/push/cancel",  vars);
			}
			return obj;
		}

		@Override
		public void onPostExecute(Object result, int id) {
			// Throughout onPostExecute a result of "0" means success; here only a failure is
			// reported, and a parse exception is printed without any toast.
			if (id == 0) {
				OneResult res = new OneResult();
				try {
					res = JsonDataGetApi
							.getObject(String.valueOf(result), res);
					if (!"0".equals(res.getResult())) {
						ToastUtil.showToastWaring(MySettingActivity.this, getString(R.string.didfail));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
	        } else if (id==1) {
	        	update=new AndroidUpdate();
	    		try {
	    			update = JsonDataGetApi
	    					.getObject(String.valueOf(result), update);
	    			// The installed versionName and the server version are compared as plain
	    			// strings, so any difference prompts an update. Example: "1.2" against "1.3"
	    			// opens the dialog, and "1.2" against "1.2" shows the up-to-date toast.
	    			String versionCode=getVersionCode(getApplicationContext());
	    			Log.i("msg", "versionCode:::"+versionCode);
	    			if("0".equals(update.getResult())){
	    				// Only the first element of data is used; it is stored in the field so the
	    				// dialog's button callback can read it later, and an empty array throws
	    				// and is caught below.
	    				url=update.getData()[0].url;
	    				if(!versionCode.equals(update.getData()[0].version)){
	    					MyAlartDialog alartDialog=new MyAlartDialog(MySettingActivity.this, "版本更新", "最新版本为V"+update.getData()[0].version+",是否立即更新", "取消", "更新", new MyAlartDialog.DialogBtnClickListener() {
	    						
	    						@Override
	    						public void RightBtnOnClick(View v) {
	    							// The download URL reaches the service through the application
	    							// singleton. The service is started before it is bound so it
	    							// keeps running after an unbind. conn then begins the
	    							// download.
	    							MyApplication.getInstance().setApkurl(url);
	    							Intent it = new Intent(MySettingActivity.this, DownloadService.class);
	    							startService(it);
	    							bindService(it, conn, BIND_AUTO_CREATE);
	    						}
	    						
	    						@Override
	    						public void LeftBtnOnClick(View v) {
	    								
	    						}
	    					});
	    					alartDialog.show();
	    				}else{
	    					ToastUtil.showToastWaring(MySettingActivity.this, "当前已是最新版本！");
	    				}
	    			}else{
	    				ToastUtil.showToastWaring(MySettingActivity.this, "检查更新失败");
	    			}
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		}
	        }
			// This is a separate if rather than an else-if, but since the ids differ only one
			// branch ever runs for a reply.
			if (id == 4) {
				UserConfig res = new UserConfig();
				try {
					res = JsonDataGetApi.getObject(String.valueOf(result), res);
					// The copy assumes the application already holds a userconfig with non-null
					// data; if not, the exception is caught and printed and initData is not
					// reached.
					if ("0".equals(res.getResult())) {
						((MyApplication) getApplicationContext())
						.getUserconfig().getData().mobile_visibility = res
						.getData().mobile_visibility;
						((MyApplication) getApplicationContext())
						.getUserconfig().getData().email_visibility = res
						.getData().email_visibility;
						((MyApplication) getApplicationContext())
						.getUserconfig().getData().friend_verification = res
						.getData().friend_verification;
						((MyApplication) getApplicationContext())
						.getUserconfig().getData().personal_reminder = res
						.getData().personal_reminder;
						((MyApplication) getApplicationContext())
						.getUserconfig().getData().community_reminder = res
						.getData().community_reminder;
						// The prefs follow the server, so a toggle sends the other four unchanged.
						editor.putBoolean("phone", "1".equals(res.getData().mobile_visibility))
								.putBoolean("email", "1".equals(res.getData().email_visibility))
								.putBoolean("friend", "1".equals(res.getData().friend_verification))
								.putBoolean("newmessage", "1".equals(res.getData().personal_reminder))
								.putBoolean("newgroupmessage", "1".equals(res.getData().community_reminder)).commit();
						// The switches are refreshed from the application-wide object just
						// updated, not from the reply directly.
						initData();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(id == 111){
				OneResult res = new OneResult();
				try {
					res = JsonDataGetApi.getObject(String.valueOf(result), res);
					if ("0".equals(res.getResult())) {
						clearMyData();
						Intent intent = new Intent();
						intent.setAction("com.android.action.TabsMainActivity");
						sendBroadcast(intent, Constants.BROADCAST_PERMISSION);
						Intent intent2 = new Intent();
						intent2.setClass(MySettingActivity.this, GuideActivity.class);
						startActivity(intent2);
						finish();	
					}else {	
						ToastUtil.showToastWaring(MySettingActivity.this, getString(R.string.didfail));
					}
				}	catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToastWaring(MySettingActivity.this, getString(R.string.didfail));
				}
			}
		}
	};

	/**
	 * Each switch is set only when its field is non-null: "1" turns it on, and any other value
	 * turns it off. A null field leaves that switch as it was.
	 */
	private void initData() {
		if ((((MyApplication) getApplicationContext()).getUserconfig() != null)&&(!((MyApplication) getApplicationContext()).getUserconfig().equals(""))){
			if (((MyApplication) getApplicationContext()).getUserconfig().getData().mobile_visibility!=null) {
				if(((MyApplication) getApplicationContext()).getUserconfig().getData().mobile_visibility.equals("1")){
					switch_phone.setChecked(true);
				}else{
					switch_phone.setChecked(false);
				}
			}
			if (((MyApplication) getApplicationContext()).getUserconfig().getData().email_visibility!=null) {
				if(((MyApplication) getApplicationContext()).getUserconfig().getData().email_visibility.equals("1")){
					switch_email.setChecked(true);
				}else{
					switch_email.setChecked(false);
				}
			}
			if (((MyApplication) getApplicationContext()).getUserconfig().getData().friend_verification!=null) {
				if(((MyApplication) getApplicationContext()).getUserconfig().getData().friend_verification.equals("1")){
					switch_friend.setChecked(true);
				}else{
					switch_friend.setChecked(false);
				}
			}
			if (((MyApplication) getApplicationContext()).getUserconfig().getData().personal_reminder!=null) {
				if(((MyApplication) getApplicationContext()).getUserconfig().getData().personal_reminder.equals("1")){
					switch_newmessage.setChecked(true);
				}else{
					switch_newmessage.setChecked(false);
				}
			}
			if (((MyApplication) getApplicationContext()).getUserconfig().getData().community_reminder!=null) {
				if(((MyApplication) getApplicationContext()).getUserconfig().getData().community_reminder.equals("1")){
					switch_newgroupmessage.setChecked(true);
				}else{
					switch_newgroupmessage.setChecked(false);
				}
			}

		}
 
	}
	
	/**
	 * Turns off autologin in the settings file and blanks the stored user name and image along
	 * with the id; commit writes synchronously.
	 */
	private void clearMyData() {
		editor.putBoolean("autologin", false);
		editor.commit();
		// Blanked only now: /api/push/cancel (req 111) sends this user_id.
		getSharedPreferences("loginMsgSettings",Context.MODE_PRIVATE).edit().putString("user_id", "")
				.putString("user_name", "").putString("image_url", "").commit();
	}
	@Override
	protected void onStop() { 
		super.onStop();
		// Cleared here so a later onNewIntent does not restart the download until onResume sets it
		// again.
		isDestroy = false;
		Log.d(" notification  onStop"); 
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent re-attaches to DownloadService only when the screen was not stopped and
		// MyApplication reports isDownload() as true.
		if (isDestroy) { 
			if (MyApplication.getInstance().isDownload()) { 
				Intent it = new Intent(this, DownloadService.class);
				startService(it);
				bindService(it, conn, BIND_AUTO_CREATE);
			}
		}
		Log.d(" notification  onNewIntent");
	}
	@Override
	protected void onResume() {
		// Set before super.onResume so the flag is already true for anything the base class runs
		// during resume.
		isDestroy = true;
		super.onResume();
		
	}
	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_mysetting;
	}

	@Override
	protected void LeftTopButtonClick() {
		finish();
	}

	@Override
	protected void RightTopButtonClick() {

	}

	@Override
	protected void VoiceButtonClick() {

	}

	@Override
	protected void onBackKeyDown() {

		finish();
	}
	/**
	 * On connection, the binder is cast to DownloadService.DownloadBinder and start() is called at
	 * once, so binding from the update dialog or onNewIntent is what begins the download.
	 */
	ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			isBinded = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = (DownloadService.DownloadBinder) service;
			com.k.app.Log.d("服务启动!!!");
			isBinded = true;
			binder.start();
		}
	};
	/**
	 * Each flag is committed synchronously before request 0 is sent, so doInBackground reads the
	 * new value. The request goes out even for a switch id the switch statement does not match.
	 */
	@Override
	public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
		switch (wiperSwitch.getId()) {
		case R.id.switch_phone:
			editor.putBoolean("phone", checkState);
			editor.commit();
			break;
		case R.id.switch_email:
			editor.putBoolean("email", checkState);
			editor.commit();
			break;
		case R.id.switch_friend:
			editor.putBoolean("friend", checkState);
			editor.commit();
			break;
		case R.id.switch_newmessage:
			editor.putBoolean("newmessage", checkState);
			editor.commit();
			break;
		case R.id.switch_newgroupmessage:
			editor.putBoolean("newgroupmessage", checkState);
			editor.commit();
			break;
		}
		exeRequest(0, null, interactive);
	}
	private ICallbackResult callback = new ICallbackResult() {

		@Override
		public void OnBackResult(Object result) {
			if("finish".equals(result)){
				
			}else{
				int i=(Integer) result;
				mHandler.sendEmptyMessage(i);
			}
		}
	};
	
	public  interface ICallbackResult  {
		public  void  OnBackResult(Object result);
	}
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}

	};
	/**
	 * Created on the main thread as an activity field, so handleMessage runs there and may touch
	 * datasize. It shows the size string that theDataSize's worker thread posts under the key
	 * "size".
	 */
	private Handler handler = new Handler() {
	    public void handleMessage(Message msg) {
	     super.handleMessage(msg);
	     try {
	   String m = msg.getData().getString("size");
	      datasize.setText(m);
	  } catch (Exception e) {
	   e.printStackTrace();
	  }
	    }
	   };
	   
	   /**
	    * Measures CommonUtils.MOREFUN_PATH off the main thread with FileSizeUtil and hands the
	    * formatted size to handler. It is called only after data is cleaned.
	    */
	   private void theDataSize(){
		   new Thread() {
		    public void run() {
		     super.run();
		     String filePath = CommonUtils.MOREFUN_PATH;
		     String fileSizeString = FileSizeUtil.getAutoFileOrFilesSize(filePath);
		     Message msg = new Message();
		     Bundle bundle = new Bundle();
		     bundle.putString("size", fileSizeString);
		     msg.setData(bundle);
		     handler.sendMessage(msg);
		    }
		   }.start();
		}
	/**
	 * Shows a plain AlertDialog with a custom layout. show() comes before setContentView because
	 * the dialog's window content is installed when it is first shown.
	 */
	private void showDataCleanAlert() {
		// 创建一个对话框
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		// 为显示框加载布局
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_dataclean);
		// 获取布局中的组件
		Button ok = (Button) window.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cleaning runs on the main thread; the size label is then refreshed by
				// theDataSize's worker thread.
				DataCleanManager dataCleanManager=new DataCleanManager();
				dataCleanManager.cleanApplicationData(MySettingActivity.this.getApplicationContext(), null);
				theDataSize();
				dlg.dismiss();
			}
		});
		Button cancel = (Button) window.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

	}
	/**
	 * Returns the versionName of the fixed package id, or "0" if the package manager cannot find
	 * it.
	 */
	private String getVersionCode(Context context) {
		String versionCode = "0";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.brivaren.samecitybusiness", 0);
			versionCode= packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.hepling:
			intent=new Intent();
			intent.setClass(this, MyheplActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	/**
	 * Resets the stored "SP_SHARE_TIMES" value to "0" and unregisters push on the device. It then
	 * sends request 111, and local login data is cleared only if the server reports success.
	 */
	private void doLoginOut() {
		
		UtilSharedPreferences.setParam(MySettingActivity.this, "SP_SHARE_TIMES", "0");
		XGPushManager.unregisterPush(this);
		exeRequest(111, null, interactive);
	}
}
