/*
 * Builds the shared voice-input screen: it inflates a fixed frame layout, looks up its views, and
 * puts an animated image view into the wave container. It then nests the subclass's own content
 * inside the middle container. The top-left, top-right and voice buttons are wired to the hook
 * methods LeftTopButtonClick, RightTopButtonClick and VoiceButtonClick, so subclasses only supply
 * a layout id and those handlers.
 */
package com.mobile.tcsm;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.tcsm.view.DrawableImgView;
import com.brivaren.samecitybusiness.R;

/**
 * 带语音输入按钮和语音动画的基础界面
 */
public abstract class BaseVoiceInputActivity extends BaseActivity{
	
	@Override
	protected void initLayout() {
		
		// This has to run before every findViewById below; without it, each lookup returns null
		// and the later listener calls fail.
		setContentView(R.layout.activity_base_voice_input);
		
		this.mRelativeLayout4 = (RelativeLayout) findViewById(R.id.myinfor_rel4);
		this.mRelativeLayout = (RelativeLayout) findViewById(R.id.myinfor_rel);
		this.mMyinfor_img = (ImageView) findViewById(R.id.myinfor_img);
		this.mRelativeLayouts = (RelativeLayout) findViewById(R.id.myinfor_rel1);
		this.mMyinfor_img1 = (ImageView) findViewById(R.id.myinfor_img1);
		this.mMyinfor_img2 = (ImageView) findViewById(R.id.myinfor_img2);
		this.mRelativeLayout2 = (RelativeLayout) findViewById(R.id.myinfor_rel2);
		this.mRelativeLayout3 = (RelativeLayout) findViewById(R.id.myinfor_rel3);
		this.mMyinfor_img3 = (ImageView) findViewById(R.id.myinfor_img3);
		
		this.mClientLayout = (LinearLayout) findViewById(R.id.middle);
		this.layoutwave = (LinearLayout) findViewById(R.id.layoutwave);
		
		// Clearing the container first keeps exactly one animation view in it, even when
		// initLayout runs again on the same activity.
		layoutwave.removeAllViews();
		viceMoveView = new DrawableImgView(BaseVoiceInputActivity.this);
		viceMoveView.StartMoveNow(false);
		// 语音动画放在这
		layoutwave.addView(viceMoveView);
		
		this.bottom = (RelativeLayout) findViewById(R.id.bottom);
		
		this.btn_left = (Button) findViewById(R.id.btn_type);
		this.btn_right = (Button) findViewById(R.id.btn_login);
		this.tv_title = (TextView) findViewById(R.id.title);
		this.voice_btn =(Button)findViewById(R.id.voice_btn);
		// A layout id of -1 means the subclass has no content of its own. The view is inflated
		// with a null parent, so its size comes from the MATCH_PARENT values passed to addView,
		// not from its root layout attributes.
		if (mClientLayout != null && getCurrentLayoutID() != -1)
			mClientLayout.addView(inflater.inflate(getCurrentLayoutID(), null), LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);

		btn_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LeftTopButtonClick();
			}
		});

		// On press, the back icon is redrawn at alpha 100 of 255, and on release at full opacity.
		// The drawable is fetched and given bounds on every event, because setCompoundDrawables
		// needs bounds set.
		btn_left.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Drawable drawableLeftDown = getResources().getDrawable(R.drawable.btngoback);
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					drawableLeftDown.setAlpha(100);
					drawableLeftDown.setBounds(0, 0,
							drawableLeftDown.getMinimumWidth(),
							drawableLeftDown.getMinimumHeight());
					btn_left
							.setCompoundDrawables(drawableLeftDown, null, null, null);
					break;
				case MotionEvent.ACTION_UP:
					drawableLeftDown.setAlpha(255);
					drawableLeftDown.setBounds(0, 0,
							drawableLeftDown.getMinimumWidth(),
							drawableLeftDown.getMinimumHeight());
					btn_left
							.setCompoundDrawables(drawableLeftDown, null, null, null);
					break;
				default:
					break;
				}
				// Returning false leaves the event unconsumed, so the click listener above still
				// receives the tap.
				return false;
			}
		});
		btn_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RightTopButtonClick();
			}
		});

		// While pressed, the text turns black at alpha 60; on release it goes back to white.
		// Returning false again lets the click through to RightTopButtonClick.
		btn_right.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btn_right.setTextColor(Color.argb(60, 0, 0, 0));
					break;
				case MotionEvent.ACTION_UP:
					btn_right
							.setTextColor(getResources().getColor(R.color.white));
					break;
				default:
					break;
				}
				return false;
			}
		});
		voice_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VoiceButtonClick();
			}
		});
	}
	
}
