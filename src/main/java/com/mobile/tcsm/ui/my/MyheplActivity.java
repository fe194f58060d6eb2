/*
 * Full-screen help walkthrough: a stretched image added to mRelativeLayout4 steps through fifteen
 * drawables, one per tap, and the tap after the last page closes the screen.
 */
package com.mobile.tcsm.ui.my;

import android.view.View;
import android.widget.ImageView;

import com.mobile.tcsm.BaseActivity;
import com.brivaren.samecitybusiness.R;

public class MyheplActivity extends BaseActivity {
	/**
	 * Fifteen pages, indices 0 to 14, and the 14 checked in onClick is tied to this length.
	 */
	int[] image = new int[]{
			R.drawable.mys,R.drawable.info_my,R.drawable.my_info,
			R.drawable.my_infos,R.drawable.find,R.drawable.find_info,
			R.drawable.product_detail,R.drawable.proson,R.drawable.addressbook,
			R.drawable.address_infor,R.drawable.social,R.drawable.business,
			R.drawable.businessinfor,R.drawable.publish,R.drawable.publishinfor};
    /**
     * Index of the page currently on screen.
     */
    int currentImg = 0;
	@Override
	public void init() {
		 mRelativeLayout4.setVisibility(View.VISIBLE);
		 final ImageView images = new ImageView(this);
		 images.setScaleType(ImageView.ScaleType.FIT_XY);
		 
		 mRelativeLayout4.addView(images);
		 images.setImageResource(image[0]);
		 images.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // Trace: starting at 0, taps one to fourteen show image[1] to image[14]. The
				 // fifteenth tap sees 14, resets the index to -1 and finishes.
				 if(currentImg>=14){	   
					 currentImg = -1;
					 finish();
				 }else{
					 images.setImageResource(image[++currentImg]);					 
				 }

				
			}
		});
	}

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_helping;
	}

	@Override
	protected void LeftTopButtonClick() {
		
	}

	@Override
	protected void RightTopButtonClick() {
		
	}
	

	@Override
	protected void VoiceButtonClick() {
		
	}
	     
	@Override
	protected void onBackKeyDown() {
		// Back leaves from any page, while the top-left button does nothing.
		finish();
	}
	

	
}
