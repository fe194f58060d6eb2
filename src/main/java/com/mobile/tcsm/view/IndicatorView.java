/*
 * Draws a row of page dots, one per page, centred in the view; setPointCount sets how many and
 * resets the selection, setSelectedPosition moves the white dot, and measuring sizes the view to
 * the row plus padding.
 */
package com.mobile.tcsm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 翻页指示点：每页一个圆点，当前页的点是白色，其余是灰色。
 */
public class IndicatorView extends View {
	private int mCount;
	/**
	 * Index of the white dot; a value outside 0..mCount-1 leaves every dot grey.
	 */
	private int mSelected;
	private float mRadius;
	private float mGap;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public IndicatorView(Context context) {
		this(context, null);
	}

	public IndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mRadius = 3 * density;
		mGap = 8 * density;
	}

	/** 设置页数，当前页回到第一页 */
	public void setPointCount(Context context, int count) {
		mCount = count;
		mSelected = 0;
		// The width depends on the count, so a new layout is needed as well as a redraw.
		requestLayout();
		invalidate();
	}

	public void setSelectedPosition(int position) {
		mSelected = position;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each dot's diameter plus one gap between neighbours; at density 2 with 3 dots this is
		// 3*12 + 2*16 = 68 px before padding.
		int width = (int) (mCount * 2 * mRadius + Math.max(mCount - 1, 0) * mGap)
				+ getPaddingLeft() + getPaddingRight();
		int height = (int) (2 * mRadius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float total = mCount * 2 * mRadius + Math.max(mCount - 1, 0) * mGap;
		// Starts at the centre of the first dot so the row sits centred in the full view width.
		float x = (getWidth() - total) / 2 + mRadius;
		float y = getHeight() / 2f;
		for (int i = 0; i < mCount; i++) {
			mPaint.setColor(i == mSelected ? Color.WHITE : 0xFF9E9E9E);
			canvas.drawCircle(x, y, mRadius, mPaint);
			x += 2 * mRadius + mGap;
		}
	}
}
