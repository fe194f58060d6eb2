/*
 * Small replacement written for this project for the com.way.view pager (not served by any package
 * registry), from its callers: a support-v4 ViewPager that takes a transition effect. The one
 * effect the code sets, Standard, is the ViewPager's own plain page change, so nothing is drawn
 * differently.
 */
package com.way.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		Standard
	}

	public JazzyViewPager(Context context) {
		super(context);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Standard, the only effect, is the page change ViewPager already does. */
	public void setTransitionEffect(TransitionEffect effect) {
	}
}
