/*
 * Shows a set of image urls full screen, one per page, starting at a given index. onCreate reads
 * the url array, attaches a pager adapter that builds one ImageView per page and loads it through
 * ImageLoader, and keeps the "n/total" indicator in step with the selected page.
 */
package com.mobile.tcsm.ui.businessmess;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivaren.samecitybusiness.R;

/**
 * 图片浏览：全屏翻看 extra "image_urls"（String[]）中的图片，从 "image_index" 那一张开始；点击图片关闭。
 */
public class ImagePagerActivity extends Activity {

	private String[] urls;
	private TextView indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_detail_pager);
		urls = getIntent().getStringArrayExtra("image_urls");
		indicator = (TextView) findViewById(R.id.indicator);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		// An index beyond the array is clamped by ViewPager into the range 0 to urls.length - 1.
		int index = getIntent().getIntExtra("image_index", 0);
		pager.setCurrentItem(index);
		// Reads the page the pager actually settled on rather than index, so a clamped index still
		// shows a matching indicator.
		showIndicator(pager.getCurrentItem());
	}

	private void showIndicator(int position) {
		// Positions are zero-based, so the first of three images reads "1/3".
		indicator.setText((position + 1) + "/" + urls.length);
	}

	class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new view is built for each page the pager asks for; destroyItem removes it again,
			// so nothing is reused.
			ImageView view = new ImageView(ImagePagerActivity.this);
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ImageLoader.getInstance().displayImage(urls[position], view);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so identity comparison is
			// enough.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
