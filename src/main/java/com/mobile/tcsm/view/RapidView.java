/*
 * Draws a vertical strip of 27 equal cells, each with one character taken from Utility.getChar by
 * index; while touched, the strip darkens and the cell under the last y passed to setYposStart is
 * drawn blue.
 */
package com.mobile.tcsm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mobile.tcsm.utils.Utility;

/**
 * 列表右侧的字母索引条：从上到下 27 格（A-Z 和 #）。按住时背景变暗，手指所在的字母变蓝；
 * 调用者在触摸监听里调 setTouch / setYposStart，并按同样的 27 格换算位置。
 */
public class RapidView extends View {
	private static final int COUNT = 27;
	private boolean mTouch;
	/**
	 * Y in this view's pixels as given by the caller; -1 until set, which the clamp below maps to
	 * cell 0 while touched.
	 */
	private float mYpos = -1;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RapidView(Context context) {
		super(context);
	}

	public RapidView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTouch(boolean touch) {
		mTouch = touch;
		invalidate();
	}

	public void setYposStart(float y) {
		mYpos = y;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mTouch) {
			canvas.drawColor(0x40000000);
		}
		float cell = getHeight() / (float) COUNT;
		// Cell index is y divided by cell height, clamped to 0..26; a height of 540 gives 20 px
		// cells, so y 95 selects cell 4 and y 600 selects 26.
		int selected = mTouch ? Math.min(Math.max((int) (mYpos / cell), 0), COUNT - 1) : -1;
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < COUNT; i++) {
			mPaint.setColor(i == selected ? 0xFF1E88E5 : Color.DKGRAY);
			// A baseline at 0.8 of each cell puts the text near the cell's lower edge; text size
			// is 80% of the cell height or the width, whichever is smaller.
			canvas.drawText(String.valueOf(Utility.getChar(i)), getWidth() / 2f,
					cell * (i + 0.8f), mPaint);
		}
	}
}
