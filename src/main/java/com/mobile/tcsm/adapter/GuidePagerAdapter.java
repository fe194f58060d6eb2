/*
 * Serves ViewPager pages from a fixed list: instantiateItem adds views.get(position) to the
 * container and returns that same view as the page key, which isViewFromObject checks by identity
 * and destroyItem removes.
 */
package com.mobile.tcsm.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of a ViewPager taken from a ready list of views: page n shows views.get(n).
 */
public class GuidePagerAdapter extends PagerAdapter {

	private List<View> views;

	public GuidePagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		// A null list gives no pages.
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
