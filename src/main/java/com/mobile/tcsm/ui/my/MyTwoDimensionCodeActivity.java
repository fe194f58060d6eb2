package com.mobile.tcsm.ui.my;

import com.mobile.tcsm.BaseActivity;
import com.brivaren.samecitybusiness.R;

public class MyTwoDimensionCodeActivity extends BaseActivity{
	@Override
	public void init() {
		setTitleString(getString(R.string.twodimensioncode));
	}

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_myview;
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
