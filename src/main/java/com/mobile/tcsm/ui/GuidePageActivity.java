/*
 * Shows six full-screen guide images in a ViewPager, with a dot cursor that slides one dot width
 * per page and a hand overlay that appears only while the last page is in view. Tapping the center
 * button moves the left and right hands toward each other and hides the button. After one second
 * it opens GuideActivity and finishes. The page-change listener keeps curPos as the previously
 * selected page, so moveCursorTo can animate from it.
 */
package com.mobile.tcsm.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.k.app.Log;
import com.mobile.tcsm.adapter.GuidePagerAdapter;
import com.mobile.tcsm.utils.ActivityUtil;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;
import java.util.List;

public class GuidePageActivity extends Activity {
	private ImageView open;
	private ViewPager pager;
	private LinearLayout left_hand, center_hand, right_hand;

	private FrameLayout hand;
	/**
	 * Width of the cursor dot in pixels, refreshed on every pre-draw; moveCursorTo multiplies it
	 * by a page index.
	 */
	private int offset;
	private int[] ids = { R.drawable.guide01, R.drawable.guide02, R.drawable.guide03, R.drawable.guide04,
			R.drawable.guide05, R.drawable.guide06 };
	private List<View> guides = new ArrayList<View>();
	private int curPos = 0;
	private ImageView curDot;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guidepage);

		hand = (FrameLayout) findViewById(R.id.hand);
		left_hand = (LinearLayout) findViewById(R.id.left_hand);

		center_hand = (LinearLayout) findViewById(R.id.center_button);

		right_hand = (LinearLayout) findViewById(R.id.right_hand);

		center_hand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				int screenWidth = getResources().getDisplayMetrics().widthPixels;
				int screenHeight = getResources().getDisplayMetrics().heightPixels;

				float endX = left_hand.getLeft() + left_hand.getWidth();
				float endY = left_hand.getTop() - left_hand.getHeight() / 4;

				float rendX = right_hand.getLeft() + right_hand.getWidth();
				float rendY = right_hand.getTop() - right_hand.getHeight() / 4;

				// Example: with widthPixels 1080 and dip2px returning 210, the left hand moves 330
				// px right and the right hand below moves 330 px left. The vertical delta stays at
				// endY (or rendY) throughout, and fillAfter keeps the hands at their end
				// positions.
				TranslateAnimation animation = new TranslateAnimation(0, screenWidth / 2
						- ActivityUtil.dip2px(getApplicationContext(), 70), endY, endY);

				TranslateAnimation animation2 = new TranslateAnimation(0, -screenWidth / 2
						+ ActivityUtil.dip2px(getApplicationContext(), 70), rendY, rendY);

				animation.setDuration(1000);
				animation.setFillAfter(true);
				left_hand.startAnimation(animation);

				animation2.setDuration(1000);
				animation2.setFillAfter(true);
				right_hand.startAnimation(animation2);

				center_hand.setVisibility(View.INVISIBLE);
				// Sleeps for as long as the 1000 ms hand animations, so the next screen opens
				// after they end.
				new Thread(new Runnable() {
					public void run() {
						try {
							Thread.sleep(1000);
							Intent intent = new Intent(GuidePageActivity.this, GuideActivity.class);
							startActivity(intent);
							finish();
						} catch (InterruptedException e) {

							e.printStackTrace();
						}

					}
				}).start();
			}
		});
		// Builds one ImageView per drawable, in array order, scaled with FIT_XY to fill the page.
		for (int i = 0; i < ids.length; i++) {
			ImageView iv = new ImageView(getApplicationContext());
			iv.setImageResource(ids[i]);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			iv.setLayoutParams(params);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			guides.add(iv);
		}
		curDot = (ImageView) findViewById(R.id.cur_dot);
		// 获取每个圆点的宽度
		curDot.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			public boolean onPreDraw() {
				offset = curDot.getWidth();
				return true;
			}
		});

		GuidePagerAdapter adapter = new GuidePagerAdapter(guides);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		pager = (ViewPager) findViewById(R.id.contentPager);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int arg0) {
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// arg0 is the first visible page during a scroll, so the overlay shows only while
				// the last page (index 5) is that page. It hides as soon as a drag back toward
				// page 4 starts.
				if (arg0 == ids.length - 1) {
					hand.setVisibility(View.VISIBLE);
					left_hand.setVisibility(View.VISIBLE);
					center_hand.setVisibility(View.VISIBLE);
					right_hand.setVisibility(View.VISIBLE);
				} else {
					hand.setVisibility(View.GONE);
					left_hand.setVisibility(View.GONE);
					center_hand.setVisibility(View.GONE);
					right_hand.setVisibility(View.GONE);
				}
			}

			public void onPageSelected(int pos) {
				// moveCursorTo runs before curPos is updated, because it animates from the old
				// page.
				moveCursorTo(pos);
				if (pos == ids.length - 1) {
					handler.sendEmptyMessageDelayed(TO_THE_END, 500);
				} else if (curPos == ids.length - 1) {
					handler.sendEmptyMessageDelayed(LEAVE_FROM_END, 100);
				}
				curPos = pos;
			}
		});
	}

	private static final int TO_THE_END = 0;
	private static final int LEAVE_FROM_END = 1;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TO_THE_END:

				break;
			case LEAVE_FROM_END:

			default:
				break;
			}
		}
	};

	private void moveCursorTo(int pos) {
		// Example: with offset 20, a move from page 2 to page 3 slides the dot from x 40 to x 60
		// over 300 ms. fillAfter holds it there until the next move.
		TranslateAnimation anim = new TranslateAnimation(offset * curPos, offset * pos, 0, 0);
		anim.setDuration(300);
		anim.setFillAfter(true);
		curDot.startAnimation(anim);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.i("onTouch", "点击了哦");
		return super.onTouchEvent(event);
	}
}
