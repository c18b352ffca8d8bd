/*
 * Contract for touch handlers that report drags and scaling to an OnGestureListener.
 */
package com.edu.base.base.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {
    boolean isDragging();

    boolean isScaling();

    boolean onTouchEvent(MotionEvent motionEvent);

    void setOnGestureListener(OnGestureListener onGestureListener);
}
