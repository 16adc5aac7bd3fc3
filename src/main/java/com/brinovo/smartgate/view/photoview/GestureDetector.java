/*
 * Contract for turning raw touch events into drag, fling and scale callbacks on a listener.
 */
package com.brinovo.smartgate.view.photoview;

import android.view.MotionEvent;

public interface GestureDetector {

    public boolean onTouchEvent(MotionEvent ev);

    public boolean isScaling();

    public void setOnGestureListener(OnGestureListener listener);
}
