/*
 * A TextView that paints a light blue circle behind its own text; the circle is centred and as
 * large as the smaller side allows, and gravity centres the text inside it.
 */
package com.mobile.tcsm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 没有头像时代替 RoundImageView 的圆形文字头像：浅蓝的圆，中间是名字的第一个字。
 */
public class CircleView extends TextView {
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleView(Context context) {
		this(context, null);
	}

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		mPaint.setColor(0xFFBBDEFB);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Drawn before super.onDraw so the text lands on top; a 100x60 view gets a circle of
		// radius 30 at (50,30).
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f,
				Math.min(getWidth(), getHeight()) / 2f, mPaint);
		super.onDraw(canvas);
	}
}
