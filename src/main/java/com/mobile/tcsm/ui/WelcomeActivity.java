/*
 * Routes the launch: when the intent's login flag or the saved auto-login setting is true, it
 * shows the welcome layout and opens the tabbed main screen after one second; otherwise it opens
 * the guide screen at once.
 */
package com.mobile.tcsm.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.k.app.Log;
import com.mobile.tcsm.utils.CommonMethod;
import com.brivaren.samecitybusiness.R;

public class WelcomeActivity extends Activity {
	private final Handler mHandler = new Handler();

	@Override
	protected void onDestroy() {
		// Drops the pending delayed post, so leaving early does not start the main screen
		// afterwards.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("");
		super.onCreate(savedInstanceState);
		boolean isLogin = getIntent().getBooleanExtra("isLogin", false);
		boolean isAutoLogin = CommonMethod.getIsAutoLoginSavedData(this);
		if(isAutoLogin || isLogin){
			setContentView(R.layout.welcome_layout);
	
			mHandler.postDelayed(new Runnable(){
	
				@Override
				public void run() {
					Intent intent = new Intent();
					intent.setClass(WelcomeActivity.this, TabsMainActivity.class);
					startActivity(intent);				
					// Finishing removes this screen from the back stack.
					finish();
				}
				
			}, 1000);
		}else{
			Intent in = new Intent(this, GuideActivity.class);
			startActivity(in);
			finish();			
		}

	}
}
