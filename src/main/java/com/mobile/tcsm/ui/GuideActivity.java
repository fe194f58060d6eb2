/*
 * Decides where a launch goes. On the first run it stores false for isFirstRun and hands over to
 * GuidePageActivity. When auto-login is saved, it restores the serialized user into
 * CommonUserDetail and opens TabsMainActivity. Otherwise it shows the login/register choice, whose
 * buttons open LoginActivity or RegisterActivity only while the agreement toggle is on. A
 * broadcast receiver lets other screens close this one by sending the finish action.
 */
package com.mobile.tcsm.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.k.app.Log;
import com.mobile.tcsm.common.CommonUserDetail;
import com.mobile.tcsm.common.Constants;
import com.mobile.tcsm.jsonbean.UserDetail;
import com.mobile.tcsm.utils.CommonMethod;
import com.mobile.tcsm.utils.ToastUtil;
import com.mobile.tcsm.utils.Tool;
import com.brivaren.samecitybusiness.R;

public class GuideActivity extends Activity implements View.OnClickListener {

	private ImageButton btnSelect;
	private boolean isAgreed = true;
	/**
	 * Closes this activity when the finish action arrives; the permission given at registration
	 * limits which senders can deliver it.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.android.action.finishguidactivity")) {
				GuideActivity.this.finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("登录/注册选择页");
		super.onCreate(savedInstanceState);
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.android.action.finishguidactivity");
		// This registration happens before any branch can call finish, so the unregister in
		// onDestroy always has a matching registration.
		registerReceiver(mBroadcastReceiver, intentfilter, Constants.BROADCAST_PERMISSION, null);

		boolean isAutoLogin = CommonMethod.getIsAutoLoginSavedData(this);
		// 若是第一次运行，则启动引导页
		SharedPreferences settings = getSharedPreferences("share", MODE_PRIVATE);
		// 取出是否是第一次运行中产生的属性值
		boolean isFirstRun = settings.getBoolean("isFirstRun", true);
		// 获得SharedPreferences的编辑器
		SharedPreferences.Editor editor = settings.edit();
		// A missing key counts as a first run. commit writes false synchronously before the guide
		// pages start, so the next launch of this activity, including the one GuidePageActivity
		// starts, takes the else branch.
		if (isFirstRun) {
			// 是第一次运行
			Log.i("MyLog", "第一次运行");
			// 添加一个属性值
			editor.putBoolean("isFirstRun", false);
			// 提交editor中的更改
			editor.commit();
			Intent intent = new Intent();
			intent.setClass(this, GuidePageActivity.class);
			startActivity(intent);
			finish();
		} else {
			if (isAutoLogin) {
				getSharedPreferences("loginMsgSettings", Context.MODE_PRIVATE).getString("user_id", null);
				UserDetail loginDetail = new UserDetail();
				// Loads the user saved under "seriableSpf" and makes it available globally before
				// the main tabs open.
				UserDetail readLoginMsg = Tool.getObject(this, loginDetail, "seriableSpf");

				CommonUserDetail.userdetail = readLoginMsg;

				Intent intent = new Intent();
				intent.setClass(this, TabsMainActivity.class);
				startActivity(intent);
				finish();

			} else {
				// Only this branch inflates the layout, so btnSelect is set only when the choice
				// buttons are on screen.
				setContentView(R.layout.activity_guide);

				btnSelect = (ImageButton) findViewById(R.id.BtnSelect);
				btnSelect.setOnClickListener(this);
				findViewById(R.id.tvprotocol).setOnClickListener(this);

				Button login = (Button) findViewById(R.id.login);
				Button reg = (Button) findViewById(R.id.reg);
				login.setTypeface(Constants.tf);
				reg.setTypeface(Constants.tf);

			}
			Log.i("MyLog", "不是第一次运行");
		}

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	public void onLoginBtnClick(View view) {

		if (!isAgreed) {
			ToastUtil.showToastWaring(this, getString(R.string.login_tips));
			return;
		}
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
	}

	public void onRegisterBtnClick(View view) {
		if (!isAgreed) {
			ToastUtil.showToastWaring(this, getString(R.string.login_tips));
			return;
		}
		Intent intent = new Intent();
		intent.setClass(this, RegisterActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.BtnSelect:
		case R.id.tvprotocol:
			// Both the checkbox and the protocol text flip the agreement. The checkon drawable
			// shows the agreed state, which matches the initial true value of isAgreed.
			if (isAgreed) {
				btnSelect.setBackgroundResource(R.drawable.check);
				isAgreed = false;
			} else {
				btnSelect.setBackgroundResource(R.drawable.checkon);
				isAgreed = true;
			}
			break;

		default:
			break;
		}

	}

}
