package com.mobile.tcsm.view.photoview.gestures;

import android.view.MotionEvent;

/**
 * Gesture recognizer contract: callers feed touch events in and get drag, fling and scale
 * callbacks through one listener.
 */
public interface GestureDetector {
    public boolean onTouchEvent(MotionEvent ev);

    public boolean isScaling();

    public void setOnGestureListener(OnGestureListener listener);

}
