/*
 * Wraps another Drawable and draws it through the current transform of an Animation, so the
 * wrapped image moves, scales or rotates as the animation advances; alpha, color filter and
 * opacity go straight to the wrapped drawable.
 */
package com.mobile.tcsm.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

/**
 * 按动画当前的变换画另一个 Drawable（DrawableImgView 的语音波纹用）。
 */
public class AnimateDrawable extends Drawable {
	private Drawable mProxy;
	private Animation mAnimation;
	private Transformation mTransformation = new Transformation();

	public AnimateDrawable(Drawable target, Animation animation) {
		mProxy = target;
		mAnimation = animation;
	}

	@Override
	public void draw(Canvas canvas) {
		int sc = canvas.save();
		if (mAnimation != null) {
			// Samples the animation at the current animation clock into the reused Transformation;
			// nothing here calls invalidate, so the host must redraw for the motion to continue.
			mAnimation.getTransformation(AnimationUtils.currentAnimationTimeMillis(),
					mTransformation);
			canvas.concat(mTransformation.getMatrix());
		}
		mProxy.draw(canvas);
		// Restoring to the saved count undoes the concat, so the animation matrix does not carry
		// over to whatever the canvas draws next.
		canvas.restoreToCount(sc);
	}

	@Override
	public void setAlpha(int alpha) {
		mProxy.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mProxy.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return mProxy.getOpacity();
	}
}
