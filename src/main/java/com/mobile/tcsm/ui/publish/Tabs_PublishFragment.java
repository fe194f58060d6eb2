/*
 * Shows the publish tab, whose five buttons either open IndustryListActivity at the top level
 * (demand and supply) or start the product, activity and post screens. Every onResume fetches the
 * user's detail in the background via the interactive callbacks. That call keeps the supply and
 * demand industry levels in gongyingId and xuqiuId when the result code is "0". The labels are
 * enlarged when the "font" setting in "tcsm_settings" is 1. A "changettf" broadcast, registered in
 * onMyViewCreated and unregistered in onDestroy, reruns the setup on the saved view so a font
 * change applies without rebuilding the fragment.
 */
package com.mobile.tcsm.ui.publish;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.k.app.Log;
import com.mobile.tcsm.common.Constants;
import com.mobile.tcsm.BaseFragment;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.jsonbean.UserDetail;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.ui.businessmess.PublishActivity;
import com.mobile.tcsm.ui.find.IndustryListActivity;
import com.mobile.tcsm.ui.my.MyProductActivity;
import com.mobile.tcsm.utils.DialogUtils;
import com.brivaren.samecitybusiness.R;

import java.util.HashMap;
import java.util.Map;

public class Tabs_PublishFragment extends BaseFragment implements GestureDetector.OnGestureListener,
		View.OnClickListener {

	private TextView publish_txt_xq;
	private TextView publish_txt_tg;
	private TextView publish_txt_cp;
	private TextView publish_txt_hd;
	private TextView publish_txt_dt;
	private String TAG = "Tabs_PublishFragment";
	private SharedPreferences sharedPreferences;

	/**
	 * Filled only by a successful user-detail response; they keep their previous values when a
	 * request fails.
	 */
	private String gongyingId;
	private String xuqiuId;
	/**
	 * Original pixel size for each label, recorded the first time applyLargerFont sees it. The map
	 * is cleared for each new view because that view's TextViews are new objects.
	 */
	private Map<TextView, Float> baseTextSizes = new HashMap<TextView, Float>();

	Interactive interactive = new Interactive() {
		@Override
		public void onPreExecute(int id) {

		}

		@Override
		public Object doInBackground(Object params, int id) {
			Map<String, String> infos = null;
			String result = null;
			String url = null;
			// Request 0 posts user_id and request_type "2" to /api/user/getdetail; any other id
			// returns null.
			switch (id) {
			case 0:
				infos = new HashMap<String, String>();
				url = "/api/user/getdetail";
				infos.put("user_id", MyApplication.getInstance().getUser_id());
				infos.put("request_type", "2"); // 获取行业及行业id
				result = RequestDataManager.GetResultByParam(url, infos);
				break;
			}
			return result;
		}

		@Override
		public void onPostExecute(Object result, int id) {
			switch (id) {
			case 0:
				// The progress dialog is dismissed before parsing, so it closes whether or not the
				// response is usable.
				DialogUtils.DismissProgressDialog();
				UserDetail res = new UserDetail();
				// Any parse failure, or an empty data array (getData()[0] throwing), is caught
				// silently and leaves both IDs unchanged.
				try {
					res = JsonDataGetApi.getObject(String.valueOf(result), res);
					if ("0".equals(res.getResult())) {
						gongyingId = res.getData()[0].supply_industry_level;
						xuqiuId = res.getData()[0].demand_industry_level;
					} 
				} catch (Exception e) {
				}
				break;
			}
		}

		@Override
		public void onCancelled(int id) {
		}
	};

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.fragment_publish;
	}

	@Override
	protected void onMyViewCreated(View view, Bundle savedInstanceState) {
		this.view=view;
		this.savedInstanceState=savedInstanceState;
		baseTextSizes.clear();
		  IntentFilter intentfilter1 = new IntentFilter();  
		     intentfilter1.addAction("changettf");  
		     // view is stored before the receiver is registered, so a "changettf" broadcast always
		     // finds a view to reinitialise.
		     getActivity().registerReceiver(changettfBroadcastReceiver, intentfilter1, Constants.BROADCAST_PERMISSION, null);  
		initButtons(view);
		initTextView(view);
	}

	public  Bundle savedInstanceState;
	public  View view;
	private BroadcastReceiver changettfBroadcastReceiver = new BroadcastReceiver() {  
	      
        @Override  
        public void onReceive(Context context, Intent intent) {  
            // Rebuilds listeners and font sizes on the stored view; because base sizes are
            // remembered, a repeated broadcast still yields the original size plus 2px.
            if(intent.getAction().equals("changettf")){  
           	Log.i("MyLogs", "shangxinBroadcastReceiver");
           	getCurrentLayoutID();
           	initButtons(view);
           	initTextView(view);
            }  
       }  
   }; 
	@Override
	public void onResume() {
		super.onResume();
		// Refetches on every resume, so industry levels changed on other screens are picked up
		// when the user returns.
		exeRequest(0, null, interactive);
	}

	void initButtons(View view) {

		view.findViewById(R.id.publish_btn_xq).setOnClickListener(this);
		view.findViewById(R.id.publish_btn_gy).setOnClickListener(this);
		view.findViewById(R.id.publish_btn_cp).setOnClickListener(this);
		view.findViewById(R.id.publish_btn_hd).setOnClickListener(this);
		view.findViewById(R.id.publish_btn_dt).setOnClickListener(this);

	}

	void initTextView(View view) {
		publish_txt_xq = (TextView) view.findViewById(R.id.publish_txt_xq);
		publish_txt_tg = (TextView) view.findViewById(R.id.publish_txt_tg);
		publish_txt_cp = (TextView) view.findViewById(R.id.publish_txt_cp);
		publish_txt_hd = (TextView) view.findViewById(R.id.publish_txt_hd);
		publish_txt_dt = (TextView) view.findViewById(R.id.publish_txt_dt);
		sharedPreferences = getActivity().getSharedPreferences("tcsm_settings",
				Context.MODE_PRIVATE);
		// With font 1, each label grows by 2px from its original size, e.g. 30px to 32px. The
		// original size is kept, so a rerun does not add another 2px.
		int font = sharedPreferences.getInt("font", 0);
		if(font == 1){
			applyLargerFont(publish_txt_xq);
			applyLargerFont(publish_txt_tg);
			applyLargerFont(publish_txt_cp);
			applyLargerFont(publish_txt_hd);
			applyLargerFont(publish_txt_dt);
		}
	}

	/**
	 * getTextSize reports pixels, so the new size is set in COMPLEX_UNIT_PX to stay in the same
	 * unit as the stored base.
	 */
	private void applyLargerFont(TextView tv) {
		if (!baseTextSizes.containsKey(tv)) {
			baseTextSizes.put(tv, tv.getTextSize());
		}
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSizes.get(tv) + 2);
	}

	/**
	 * Every gesture callback either does nothing or returns false, leaving the events unconsumed.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onMyViewCreated; unregistering a receiver that was never
		// registered throws, so that method must have run.
		getActivity().unregisterReceiver(changettfBroadcastReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		Log.i(TAG, "onclick "+v.getId());
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.publish_btn_xq:
			// Demand and supply both use request code 1 and parent "0", differing only in type 1
			// versus 2.
			goToSelectIndustryPage("0" , 1, 1);
			break;
		case R.id.publish_btn_gy:
			goToSelectIndustryPage("0" , 2, 1);
			break;
		case R.id.publish_btn_cp:
			intent.setClass(getActivity(), MyProductActivity.class);
			startActivity(intent);
			break;
		case R.id.publish_btn_hd:
			intent.setClass(getActivity(), Publish_HuoDActivity.class);
			startActivity(intent);
			break;
		case R.id.publish_btn_dt:
			intent.setClass(getActivity(), PublishActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}
	
	/**
	 * Besides the parent and level, always sends "xq" as true and "index" as "0" to the list
	 * screen, and starts it from the fragment so the result returns here.
	 */
	private void goToSelectIndustryPage(String father_id , int type, int requestCode) {

		Intent intent1 = new Intent();
		intent1.putExtra("father_id", father_id);
		intent1.putExtra("type", type);
		intent1.putExtra("xq", true);
		intent1.putExtra("index", "0");
		intent1.setClass(getActivity(), IndustryListActivity.class);
		startActivityForResult(intent1, requestCode);
	}

}
