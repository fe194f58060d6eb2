package com.elrario.chat.adapter;

import android.view.View;

import com.mobile.tcsm.adapter.GuidePagerAdapter;
import com.way.view.JazzyViewPager;

import java.util.List;

/**
 * Pages of the emoji panel, one GridView each, shown in the given JazzyViewPager. The paging
 * itself is that of GuidePagerAdapter.
 */
public class FacePageAdeapter extends GuidePagerAdapter {

	public FacePageAdeapter(List<View> views, JazzyViewPager viewPager) {
		super(views);
	}
}
