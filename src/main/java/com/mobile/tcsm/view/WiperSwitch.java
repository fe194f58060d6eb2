/*
 * A two-state toggle that draws an on or off track bitmap with a slider bitmap over it. Touch
 * handling records the finger's x while dragging. onDraw places the slider at that x during a
 * drag, and at the left or right end of the track otherwise. Every release flips nowStatus,
 * notifies the listener and redraws, while setChecked sets the state without notifying. All sizes
 * come from the bitmaps, and drawing starts at the view's top-left corner.
 */
package com.mobile.tcsm.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.brivaren.samecitybusiness.R;

/** 
 * @ClassName: WiperSwitch
 */
public class WiperSwitch extends View implements OnTouchListener {
    /**
     * Checked state; true draws bg_on as the track and parks the slider at the right end.
     */
    private boolean nowStatus = false;
    /**
     * True from a down inside the track until the following up.
     */
    private boolean onSlip= false;
    private float nowX;
    private float downX;
    private Bitmap bg_on;
    private Bitmap bg_off;
    private Bitmap slipper_btn;
 
     public WiperSwitch(Context context) {
            super(context);
            init();
     }
     public WiperSwitch(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
    	 }
     public void init(){
      bg_on = BitmapFactory.decodeResource(getResources(),R.drawable.switchchecked);
         bg_off  =BitmapFactory.decodeResource(getResources(),R.drawable.switchunselected);
         slipper_btn= BitmapFactory.decodeResource(getResources(), R.drawable.sosmall);
         setOnTouchListener(this);   
     }
     protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // An identity matrix draws the track unscaled at the origin.
            final Matrix matrix =new Matrix();
            final Paint paint = new Paint();
            float src;
            if (nowStatus == false) {
               canvas.drawBitmap(bg_off, matrix, paint);  
            } else {
                   canvas.drawBitmap(bg_on, matrix, paint);  
            }
                
    	    if (onSlip == false) {   
    	         if (nowStatus == false)
    	             src = 0; 
    	        else
    	            src =bg_on.getWidth() - slipper_btn.getWidth(); 
    	      } else {   
    	        // During a drag the slider is centred on the finger: with a 100-wide track and
    	        // 40-wide slider, a finger at 50 gives src 30, and a finger at 100 or beyond gives
    	        // 80, which is clamped to 60.
    	        if (nowX >= bg_on.getWidth())   
    	            src =bg_on.getWidth() - slipper_btn.getWidth()/ 2; 
    	        else   
    	         src = nowX - slipper_btn.getWidth()/ 2;   
    	   } 
    	   
    	     // keep the slider inside the track
    	   if (src < 0)   
    	        src = 0;   
    	      else if (src > bg_on.getWidth() - slipper_btn.getWidth())   
    	       src =bg_on.getWidth() - slipper_btn.getWidth();
    	   
    	     canvas.drawBitmap(slipper_btn, src, 0, paint);  
    
     }
     public boolean onTouch(View v, MotionEvent event) {   
    	   switch (event.getAction()) {   
    	    case MotionEvent.ACTION_MOVE:   
    	        nowX = event.getX();   
    	        break;   
    	     case MotionEvent.ACTION_DOWN:   
    	       // A down outside the off-track's bounds returns false, so no slide starts and the
    	       // rest of the gesture is not handled here.
    	       if (event.getX() > bg_off.getWidth() || event.getY() > bg_off.getHeight())   
    	           return false;   
    	      onSlip = true;   
    	       downX = event.getX();   
    	       nowX = downX;   
    	       break;   
    	    case MotionEvent.ACTION_UP:  
    	        onSlip = false;   
    	       // every release toggles the state
    	       if (nowStatus) {   
    	           nowStatus = false;   
    	       } else {   
    	          nowStatus = true;   
    	       }   
    	       // The listener is optional, and only this path notifies it; setChecked does not.
    	       if (listener != null){   
    	            listener.OnChanged(this, nowStatus);  
    	       }   
   	        break;   
    	            default:   
    	       }   
    	       // The view redraws after every event, including moves, so the slider follows the
    	       // finger.
    	       invalidate();   
    	       return true;   
    	   }   
    	   private OnChangedListener listener;   

    	   public void setOnChangedListener(OnChangedListener l) {   
           listener = l;
           System.out.println(l);
    	   }   

    	   public interface OnChangedListener {   
    	        /**
    	         * checkState is the state after the toggle.
    	         */
    	        void OnChanged(WiperSwitch wiperSwitch, boolean checkState);   
    	    }  
    	   
    	   public void setChecked(boolean checked) {   
    		      if (checked) {   
    		         // nowX only affects drawing while onSlip is true, so outside a drag the
    		         // slider position here depends on nowStatus alone.
    		         nowX = bg_off.getWidth();
    		      } else {   
    		         nowX = 0;
    		     }   
    		      nowStatus = checked;
    		       invalidate();   
    }

}
