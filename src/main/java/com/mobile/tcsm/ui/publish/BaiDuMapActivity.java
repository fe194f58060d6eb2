/*
 * Shows a city and an editable address. Unless it is in view-only mode, it asks the Baidu location
 * client for one fix and keeps the longitude and latitude as text in lng and lat. showLocation is
 * the single place those two fields and the label are set, both for a fix and for coordinates
 * passed in. The confirm button returns whatever lng and lat hold at that moment, which are empty
 * strings until a fix arrives.
 */
package com.mobile.tcsm.ui.publish;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.mobile.tcsm.BaseActivity;
import com.brivaren.samecitybusiness.R;

/**
 * 活动地点：extra "cityName" 与 "position"（地址）进来，地址可编辑，经纬度取百度定位的结果；"确定" 以
 * RESULT_OK 返回 extra "lng"、"lat"、"address"。extra "hide" 为 true 时只显示传入的
 * "position"、"longitude"、"latitude"，不定位也不返回。
 */
public class BaiDuMapActivity extends BaseActivity {

	private EditText ext_address;
	private TextView tv_loc_info;
	private LocationClient locationClient;
	private String lng = "";
	private String lat = "";

	@Override
	public void init() {
		setTitleString("活动地点");
		((TextView) findViewById(R.id.tv_city)).setText(getIntent().getStringExtra("cityName"));
		ext_address = (EditText) findViewById(R.id.ext_address);
		ext_address.setText(getIntent().getStringExtra("position"));
		tv_loc_info = (TextView) findViewById(R.id.tv_loc_info);
		// The view-only branch returns before the location client is created, so locationClient
		// stays null and onDestroy must check it.
		if (getIntent().getBooleanExtra("hide", false)) {
			hideTopRightButton();
			ext_address.setEnabled(false);
			showLocation(getIntent().getStringExtra("longitude"), getIntent().getStringExtra("latitude"));
			return;
		}
		setTopRightButtonText("确定");
		tv_loc_info.setText("正在定位...");
		locationClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll asks for Baidu's own latitude/longitude system, so the numbers returned are in
		// that system.
		option.setCoorType("bd09ll");
		option.setPriority(LocationClientOption.NetWorkFirst);
		option.setProdName("TCSM");
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Only a GPS or network fix counts. Any other result type shows the failure text
				// and leaves lng and lat unchanged.
				if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation) {
					showLocation(location.getLongitude() + "", location.getLatitude() + "");
				} else {
					tv_loc_info.setText("定位失败");
				}
				// Stopping after the first answer makes this a one-shot fix.
				locationClient.stop();
			}

			@Override
			public void onReceivePoi(BDLocation location) {
			}
		});
		locationClient.start();
		locationClient.requestLocation();
	}

	private void showLocation(String longitude, String latitude) {
		lng = longitude;
		lat = latitude;
		tv_loc_info.setText("经度：" + lng + "  纬度：" + lat);
	}

	@Override
	protected void onDestroy() {
		if (locationClient != null) {
			locationClient.stop();
		}
		super.onDestroy();
	}

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_baidumap;
	}

	@Override
	protected void LeftTopButtonClick() {
		finish();
	}

	@Override
	protected void RightTopButtonClick() {
		Intent data = new Intent();
		data.putExtra("lng", lng);
		data.putExtra("lat", lat);
		data.putExtra("address", ext_address.getText().toString().trim());
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void VoiceButtonClick() {

	}

	@Override
	protected void onBackKeyDown() {
		finish();
	}
}
