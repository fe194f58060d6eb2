/*
 * Drives one PullDownView through a paging cycle with synthetic touches and a listener that
 * records its callbacks in order. The header must start at height 0, and a downward drag must open
 * it and give one onRefresh. It must close again once RefreshComplete has run on a worker thread
 * and the main looper has been idled. A final short upward drag must add exactly one onMore.
 */
package com.mobile.tcsm.utils;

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
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The news and comment lists page through PullDownView: a pull down calls onRefresh, a drag that
 * stops at the end calls onMore, and RefreshComplete (called from the screens' worker threads)
 * closes the header, which stays list position 0.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullDownViewTest {

	@Test
	public void pullDownRefreshesDragToEndFetchesMoreAndCompleteFromAnyThreadClosesHeader()
			throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final PullDownView view = new PullDownView(activity);
		final List<String> calls = new ArrayList<String>();
		view.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			@Override
			public void onRefresh() {
				calls.add("refresh");
			}

			@Override
			public void onMore() {
				calls.add("more");
			}
		});
		ListView list = view.getListView();
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b" }));
		// Fetch-more is switched on before the view is attached, because the last drag of the test
		// expects onMore.
		view.enableAutoFetchMore(true, 1);
		view.setHideHeader();
		activity.setContentView(view);
		shadowOf(Looper.getMainLooper()).idle();
		View header = list.getChildAt(0);
		assertEquals(0, header.getHeight());

		// Drags 400 pixels down, from y 100 to 500, while the list is at its top.
		drag(view, 100, 500);
		assertEquals(Arrays.asList("refresh"), calls);
		assertTrue(header.getHeight() > 0);

		// RefreshComplete is called off the main thread and the thread is joined; the header
		// height is checked only after the main looper idles, so anything the call posted there
		// has run.
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				view.RefreshComplete();
			}
		});
		worker.start();
		worker.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, header.getHeight());
		// The header keeps position 0 after closing, so the first adapter item "a" sits at
		// position 1.
		assertEquals("a", list.getItemAtPosition(1));

		// An 80-pixel drag upward, from y 90 to 10; with only two rows the list already shows its
		// last item.
		drag(view, 90, 10);
		assertEquals(Arrays.asList("refresh", "more"), calls);
	}

	/**
	 * Sends DOWN at fromY, then four MOVEs a quarter of the distance apart and 10 ms apart (100 to
	 * 500 gives 200, 300, 400, 500), then UP at toY 50 ms after DOWN, all at x 50.
	 */
	private static void drag(View view, int fromY, int toY) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 4; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
					50, fromY + (toY - fromY) * i / 4, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 50, toY, 0));
		// lets the list's edge spring-back finish before the next drag
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
	}
}
