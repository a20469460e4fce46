/*
 * Common base for pinch handlers: subclasses take MotionEvents, report whether a gesture is
 * active, and send scale steps to the shared listener.
 */
package com.mivorio.dev304875.app305576;

import android.view.MotionEvent;

public abstract class TouchHandler
{
    /**
     * Read on every scale step by both listener adapters, so it must be set before events arrive.
     */
    ScaleCallback listener;

    public abstract boolean isInProgress();
    public abstract boolean onTouchEvent(MotionEvent ev);
}
