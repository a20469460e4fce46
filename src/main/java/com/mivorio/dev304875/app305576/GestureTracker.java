/*
 * Keeps what PanTouchHandler compares between two-finger touch events: the distance between the
 * fingers, their midpoint, the summed pressure and the time since the last kept event. updateState
 * needs previousEvent to be set and both events to carry at least two pointers. reset recycles the
 * kept event and clears both gesture flags.
 */
package com.mivorio.dev304875.app305576;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * State of a two-finger gesture for PanTouchHandler: spans, focus and pressures of the current
 * event and of the last accepted one.
 */
final class GestureTracker
{
    final Context context;
    final ScaleListenerBase listener;
    boolean inProgress;
    boolean sloppyGesture;
    float edgeSlop;
    float rightSlopEdge;
    float bottomSlopEdge;
    float focusX;
    float focusY;
    float currentPressure;
    float previousPressure;
    // -1 until the listener computes it for the current event.
    float scaleFactor = -1;
    MotionEvent previousEvent;
    long timeDelta;
    private float currentSpan;
    private float previousSpan;

    GestureTracker(final Context context, final ScaleListenerBase listener)
    {
        this.context = context;
        this.listener = listener;
        // The edge slop is read in pixels scaled for this device's density.
        edgeSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
    }

    void reset()
    {
        if (previousEvent != null)
        {
            // The kept event is recycled and then cleared, so it is never recycled twice.
            previousEvent.recycle();
            previousEvent = null;
        }
        sloppyGesture = false;
        inProgress = false;
    }

    void updateState(final MotionEvent curr)
    {
        final MotionEvent prev = previousEvent;
        scaleFactor = -1;
        currentSpan = span(curr);
        previousSpan = span(prev);
        // The focus is the midpoint of pointers 0 and 1: (100,200) and (300,400) give (200,300).
        focusX = (curr.getX(0) + curr.getX(1)) / 2;
        focusY = (curr.getY(0) + curr.getY(1)) / 2;
        timeDelta = curr.getEventTime() - prev.getEventTime();
        currentPressure = curr.getPressure(0) + curr.getPressure(1);
        previousPressure = prev.getPressure(0) + prev.getPressure(1);
    }

    private static float span(final MotionEvent ev)
    {
        // The span is the straight-line distance between pointers 0 and 1; for the points above it
        // is hypot(200,200), about 282.8.
        return (float) Math.hypot(ev.getX(1) - ev.getX(0), ev.getY(1) - ev.getY(0));
    }

    float getCurrentSpan()
    {
        return currentSpan;
    }

    float getPreviousSpan()
    {
        return previousSpan;
    }

    static float getSecondRawX(final MotionEvent ev)
    {
        // getRawX gives screen coordinates for pointer 0 only, so pointer 1's raw X is pointer 0's
        // raw X plus pointer 1's offset from it: raw 500, x0 100 and x1 300 give 700.
        return ev.getRawX() - ev.getX(0) + ev.getX(1);
    }

    static float getSecondRawY(final MotionEvent ev)
    {
        return ev.getRawY() - ev.getY(0) + ev.getY(1);
    }
}
