package com.mobile.tcsm.view.photoview.gestures;

/**
 * Callbacks a GestureDetector reports: drag offsets, a fling's start point with its velocity, and
 * a scale factor around a focus point.
 */
public interface OnGestureListener {
    public void onDrag(float dx, float dy);

    public void onFling(float startX, float startY, float velocityX, float velocityY);

    public void onScale(float scaleFactor, float focusX, float focusY);
}
