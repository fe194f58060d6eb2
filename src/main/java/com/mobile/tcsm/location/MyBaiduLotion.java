/*
 * Gets one Baidu location fix and keeps its latitude and longitude for callers that poll. The
 * constructor builds a LocationClient with GPS on, bd09ll coordinates and network priority, and
 * registers a listener. opetateClient then starts the request. The first non-null result stops the
 * client and sets isFinish; a GPS or network fix also stores a MyBDcoordinate. Callers wait until
 * getIsFinish returns true, then read the coordinate.
 */
package com.mobile.tcsm.location;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.k.app.Log;

public class MyBaiduLotion {
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private LocationClient locationClient = null; 
	private Context myContext ;
	private static int LOCATION_COUTNS =0;
	private static final int UPDATE_TIME = 4000;
	private boolean isFinish = false;
	
	/**
	 * Only the client and the settings editor are set up here; no fix is requested until
	 * opetateClient is called.
	 */
	public MyBaiduLotion(Context applicationContext){
		this.myContext = applicationContext;
		sharedPreferences = applicationContext.getSharedPreferences("tcsm_settings", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		initLockPst();
	}
	
	private void initLockPst() {
		locationClient = new LocationClient(this.myContext);  
		LocationClientOption option=new LocationClientOption();
		option.setOpenGps(true);// 是否打开gps进行定位
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度，默认值gcj02
		option.setPriority(LocationClientOption.NetWorkFirst);// 设置网络优先
		option.setProdName("TCSM");
		locationClient.setLocOption(option);   
		 // Any non-null result ends the attempt through stopOpetateClient. A null result is
		 // ignored, and the client keeps running.
		 locationClient.registerLocationListener( new BDLocationListener() {
			@Override
			public void onReceivePoi(BDLocation location) {
						
			}
			
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null){  
					// Other result types (a failed fix) leave myBDcoordinate null and end the
					// attempt too, so the callers' polling of getIsFinish ends without a fix.
					if(location.getLocType() == BDLocation.TypeGpsLocation||location.getLocType() == BDLocation.TypeNetWorkLocation) {//判断是WIFI还是GPS定位  
						myBDcoordinate = new MyBDcoordinate();
						myBDcoordinate.setLatitude(location.getLatitude());
						myBDcoordinate.setLongitude(location.getLongitude());
						stopOpetateClient();
						Log.d("经纬度已经定位完成通过百度地图api");
					}else{
						editor.putString("firstcity", "3404"); 
						stopOpetateClient();
					}  
				}	  
			}
		});  
	}

	/**
	 * Stopping also drops the client, so later opetateClient calls find it null and do nothing. A
	 * new instance is needed for another fix.
	 */
	private void stopOpetateClient() {
		locationClient.stop();
		isFinish = true;
		locationClient = null;
		Log.d("定位完成");
	};
	
	/**
	 * isFinish is reset after start, so a caller that polls after this call waits for the new
	 * result.
	 */
	private void startOpetateClient() {
		locationClient.start();
		isFinish = false;
		locationClient.requestLocation();
		Log.d("开始定位");
	};
	
	public boolean getIsFinish(){
		return isFinish;
	}

	/**
	 * Toggles the client. A running client is stopped, which marks the attempt finished without
	 * storing a coordinate; an idle client is started.
	 */
	public void opetateClient() {
		if(locationClient != null){
			if(locationClient.isStarted()){
				stopOpetateClient();
			}else{
				startOpetateClient();
			}
		}
		
	}
	/**
	 * Stays null until a GPS or network fix arrives or setMyBDcoordinate is called.
	 */
	public MyBDcoordinate myBDcoordinate = null;
	
	public MyBDcoordinate getMyBDcoordinate() {
		return myBDcoordinate;
	}

	public void setMyBDcoordinate(MyBDcoordinate myBDcoordinate) {
		this.myBDcoordinate = myBDcoordinate;
	}

	/**
	 * Holds one latitude/longitude pair in the bd09ll system that the listener asks for.
	 */
	public class MyBDcoordinate{
		private double Latitude;
		private double Longitude;
		public double getLatitude() {
			return Latitude;
		}
		public void setLatitude(double latitude) {
			Latitude = latitude;
		}
		public double getLongitude() {
			return Longitude;
		}
		public void setLongitude(double longitude) {
			Longitude = longitude;
		}
		
	}
	
	//返回经纬度值
	public double getLatValue(){
		// Reads the stored fix directly. While myBDcoordinate is still null, this and getLongValue
		// throw NullPointerException, so call them only after a fix.
		return myBDcoordinate.Latitude;
	}
	public double getLongValue(){
		return myBDcoordinate.Longitude;
	}
}
