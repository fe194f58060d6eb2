/*
 * Draws one wave drawable twice, with each copy paired with a translate animation that repeats
 * every half second, on a white background. The constructor builds both animations from half the
 * drawable's intrinsic width. StartMoveNow starts or cancels the two animations together. onDraw
 * paints both copies and then invalidates, so drawing never stops.
 */
package com.mobile.tcsm.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.brivaren.samecitybusiness.R;

public class DrawableImgView extends View{
	private Drawable dr;
	private AnimateDrawable mDrawable;
	private AnimateDrawable mDrawable2;
	private TranslateAnimation an;
	private TranslateAnimation an2;
	private boolean move;
	public DrawableImgView(Context context) {  
		  super(context);  
		  setFocusable(true);  
		  setFocusableInTouchMode(true);  
		  Resources r = context.getResources();  
		  dr = r.getDrawable(R.drawable.voicewave);  
		  // The bounds are half the intrinsic size, so each animation's horizontal travel equals
		  // the width of one scaled copy.
		  dr.setBounds(0, 0, dr.getIntrinsicWidth() / 2, dr.getIntrinsicHeight() / 2);
		  an = new TranslateAnimation(0, dr.getIntrinsicWidth() / 2, 10, 10);
		  an.setDuration(500);//设置动画持续时间    
		  // -1 is Animation.INFINITE, so the slide loops until StartMoveNow(false) cancels it.
		  an.setRepeatCount(-1);//设置重复次数    					
		  an.initialize(0, dr.getIntrinsicWidth()/2, 10, 10);
		  // This animation covers the span of one copy's width just left of the first animation's
		  // range, ending where that range begins.
		  an2 = new TranslateAnimation(-dr.getIntrinsicWidth()/2, 0, 10, 10);
		  an2.setDuration(500);
		  an2.setRepeatCount(-1);
		  an2.initialize(-dr.getIntrinsicWidth()/2, 0, 10, 10);
		  mDrawable = new AnimateDrawable(dr, an);  
		  mDrawable2 = new AnimateDrawable(dr, an2);
	}
	
	public void StartMoveNow(boolean isStart)
	{
		move = isStart;
		if(move)
		{
			an.startNow();
			an2.startNow();
		}
		else
		{
			an.cancel();
			an2.cancel();
		}
	}
	
	@Override 
	protected void onDraw(Canvas canvas) {  
	  canvas.drawColor(Color.WHITE);   
	  mDrawable.draw(canvas);  
	  mDrawable2.draw(canvas);
	  // Invalidating inside onDraw schedules the next draw, so frames keep coming even while the
	  // animations are cancelled.
	  this.invalidate();
	}
}
