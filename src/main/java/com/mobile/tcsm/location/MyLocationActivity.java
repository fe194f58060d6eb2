/*
 * Shows the top-level cities and lets the user pick one. init filters MyApplication's full city
 * list down to entries whose parent_id is "0", shows them through IndustryAdapter, and on a tap
 * saves the chosen id, announces it and closes the screen.
 */
package com.mobile.tcsm.location;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mobile.tcsm.common.Constants;
import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.adapter.IndustryAdapter;
import com.mobile.tcsm.jsonbean.Industry;
import com.mobile.tcsm.utils.Tool;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;

/**
 * 发现页的城市选择：点选的城市 id 存入 tcsm_settings 的 "firstcity"，并发 "Bustofind" 广播通知发现页。
 */
public class MyLocationActivity extends BaseActivity {

	/**
	 * The click position indexes this list directly, so it must hold the same entries in the same
	 * order as the adapter built from it.
	 */
	private ArrayList<Industry> cities = new ArrayList<Industry>();

	@Override
	public void init() {
		setTitleString("城市选择");
		ArrayList<Industry> allcity = MyApplication.getInstance().getAllcity();
		// When Tool.isEmpty reports the full list empty, no cities are added and the screen shows
		// no rows.
		if (!Tool.isEmpty(allcity)) {
			for (Industry city : allcity) {
				if ("0".equals(city.getParent_id())) {
					cities.add(city);
				}
			}
		}
		ListView citylist = (ListView) findViewById(R.id.citylist);
		citylist.setAdapter(new IndustryAdapter(this, cities));
		citylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String cityId = cities.get(position).getId();
				SharedPreferences.Editor editor = getSharedPreferences("tcsm_settings", Context.MODE_PRIVATE).edit();
				editor.putString("firstcity", cityId);
				// commit() writes synchronously, so the new city is already stored before the
				// broadcast goes out and the screen finishes.
				editor.commit();
				Intent intent = new Intent();
				intent.putExtra("firstcity", cityId);
				intent.setAction("Bustofind");
				// Only receivers holding Constants.BROADCAST_PERMISSION get it; the chosen id
				// travels both in this extra and in the saved preference.
				sendBroadcast(intent, Constants.BROADCAST_PERMISSION);
				finish();
			}
		});
	}

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_baidulocation;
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
}
