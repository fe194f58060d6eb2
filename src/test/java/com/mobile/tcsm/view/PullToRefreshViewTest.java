/*
 * Wraps a three-row ListView in a PullToRefreshView and drives it with synthetic drags to check
 * both ends. After layout the header lies above the view and the footer below it. A downward drag
 * fires the header listener and shows the header; an upward drag fires the footer listener and
 * pins the footer to the bottom edge. Each completion call, followed by a looper idle, must move
 * its bar back out of sight, and finishing the footer must leave the header hidden.
 */
package com.mobile.tcsm.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The list screens page through PullToRefreshView: a pull down at the top reloads page 1 through the
 * header listener, a pull up at the end loads the next page through the footer listener, and the
 * screen closes each with onHeaderRefreshComplete / onFooterRefreshComplete.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshViewTest {

	@Test
	public void pullDownRefreshesHeaderPullUpAtEndLoadsFooterAndCompletionHidesThem() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshView view = new PullToRefreshView(activity);
		ListView list = new ListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c" }));
		view.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		final List<String> calls = new ArrayList<String>();
		view.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView v) {
				calls.add("header");
			}
		});
		view.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView v) {
				calls.add("footer");
			}
		});
		activity.setContentView(view);
		shadowOf(Looper.getMainLooper()).idle();
		// The test takes child 0 as the header and the last child as the footer, with the added
		// list between them.
		View header = view.getChildAt(0);
		View footer = view.getChildAt(view.getChildCount() - 1);
		// Out of sight means the header ends at or above y 0 and the footer starts at or below the
		// view's height.
		assertTrue(header.getBottom() <= 0);
		assertTrue(footer.getTop() >= view.getHeight());

		drag(view, 100, 500);
		assertEquals(Arrays.asList("header"), calls);
		// A top of 0 means the header is fully pulled into view while the refresh is pending.
		assertEquals(0, header.getTop());

		view.onHeaderRefreshComplete();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(header.getBottom() <= 0);

		drag(view, 500, 100);
		assertEquals(Arrays.asList("header", "footer"), calls);
		// The footer's bottom equals the view's height, so it sits flush against the bottom edge.
		assertEquals(view.getHeight(), footer.getBottom());

		view.onFooterRefreshComplete();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(footer.getTop() >= view.getHeight());
		assertTrue(header.getBottom() <= 0);
	}

	/**
	 * Makes the same gesture shape: DOWN, four quarter-step MOVEs (500 to 100 gives 400, 300, 200,
	 * 100), then UP. It then idles the main looper so posted work runs before the caller asserts.
	 */
	private static void drag(View view, int fromY, int toY) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 4; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
					50, fromY + (toY - fromY) * i / 4, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 50, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
