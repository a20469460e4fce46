/*
 * Detects a two-finger pinch by hand on top of GestureTracker, keeping all gesture state in that
 * tracker's fields. Before a gesture starts, a second pointer going down copies the event and
 * tests both pointers against an edge band of edgeSlop pixels. The gesture starts only when both
 * pointers lie clear of that band; otherwise it is marked sloppy and the focus follows the pointer
 * that is inside. Moves then re-test until both pointers are clear. Once in progress, moves report
 * scale steps through PanScaleListener, and a pointer lifting ends the gesture with a reset.
 */
package com.mivorio.dev304875.app305576;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

final class PanTouchHandler extends TouchHandler
{
    private GestureTracker detector;

    public PanTouchHandler(final Context context)
    {
        new ScaleListenerBase();
        // PanScaleListener reads this handler's inherited listener on each scale step, so the
        // listener must be set before a gesture gets going.
        detector = new GestureTracker(context, new PanScaleListener(this));
    }

    @Override
    public final boolean isInProgress()
    {
        // Stays false during a sloppy start and becomes true only once both pointers are clear of
        // the edge band.
        return detector.inProgress;
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent ev)
    {
        final GestureTracker detector = this.detector;
        // The action is not masked, so pointer cases match only exact values: ACTION_POINTER_DOWN
        // (5) is pointer index 0 and ACTION_POINTER_2_DOWN (0x105) is index 1, while a third
        // finger (0x205) matches neither case.
        final int action = ev.getAction();

        if(!detector.inProgress)
        {
            switch(action) {
                case MotionEvent.ACTION_POINTER_2_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (ev.getPointerCount() >= 2)
                    {
                        DisplayMetrics displayMetrics = detector.context.getResources().getDisplayMetrics();
                        // The band is measured from each screen border; with a width of 1080 and
                        // an edgeSlop of 24, x values above 1056 count as being at the edge.
                        detector.rightSlopEdge = displayMetrics.widthPixels - detector.edgeSlop;
                        detector.bottomSlopEdge = displayMetrics.heightPixels - detector.edgeSlop;

                        detector.reset();
                        // The framework reuses MotionEvents after dispatch, so a copy is kept as
                        // the baseline for later steps and is recycled when it is replaced.
                        detector.previousEvent = MotionEvent.obtain(ev);
                        detector.timeDelta = 0;

                        detector.updateState(ev);

                        // Check whether either pointer lies within the edge slop
                        final float minEdge = detector.edgeSlop;
                        final float maxX = detector.rightSlopEdge;
                        final float maxY = detector.bottomSlopEdge;
                        final float rawX = ev.getRawX();
                        final float rawY = ev.getRawY();
                        final float x = GestureTracker.getSecondRawX(ev);
                        final float y = GestureTracker.getSecondRawY(ev);

                        // Raw coordinates are screen-relative, so the test is against the display
                        // bounds; for example, a rawX of 10 with an edgeSlop of 24 puts the first
                        // pointer in the band.
                        final boolean outEdge1 = (rawX < minEdge || rawY < minEdge || rawX > maxX || rawY > maxY);
                        final boolean outEdge2 = (x < minEdge || y < minEdge || x > maxX || y > maxY);

                        if (outEdge1 && outEdge2)
                        {
                            // Both pointers near the edge: no focus point
                            detector.focusX = -1;
                            detector.focusY = -1;
                            detector.sloppyGesture = true;
                        }
                        else if (outEdge1)
                        {
                            // Maintain second point
                            detector.focusX = ev.getX(1);
                            detector.focusY = ev.getY(1);
                            detector.sloppyGesture = true;
                        }
                        else if (outEdge2)
                        {
                            // Maintain first point
                            detector.focusX = ev.getX(0);
                            detector.focusY = ev.getY(0);
                            detector.sloppyGesture = true;
                        }
                        else
                        {
                            // Only this branch starts the gesture; the sloppy branches above wait
                            // for ACTION_MOVE to bring both pointers clear.
                            detector.inProgress = true;
                        }
                    }

                    break;

                case MotionEvent.ACTION_MOVE:
                    // Each move while sloppy repeats the edge test. The move that finds both
                    // pointers clear only switches the gesture to in progress and reports no
                    // scale, so the first scale step comes on the next move.
                    if (detector.sloppyGesture)
                    {
                        final float minEdge = detector.edgeSlop;
                        final float maxX = detector.rightSlopEdge;
                        final float maxY = detector.bottomSlopEdge;
                        final float rawX = ev.getRawX();
                        final float rawY = ev.getRawY();
                        final float x = GestureTracker.getSecondRawX(ev);
                        final float y = GestureTracker.getSecondRawY(ev);

                        final boolean outEdge1 = (rawX < minEdge || rawY < minEdge || rawX > maxX || rawY > maxY);
                        final boolean outEdge2 = (x < minEdge || y < minEdge || x > maxX || y > maxY);

                        if (outEdge1 && outEdge2)
                        {
                            // Both pointers near the edge: no focus point
                            detector.focusX = -1;
                            detector.focusY = -1;
                        }
                        else if (outEdge1)
                        {
                            // Maintain second point
                            detector.focusX = ev.getX(1);
                            detector.focusY = ev.getY(1);
                        }
                        else if (outEdge2)
                        {
                            // Maintain first point
                            detector.focusX = ev.getX(0);
                            detector.focusY = ev.getY(0);
                        }
                        else
                        {
                            detector.sloppyGesture = false;
                            detector.inProgress = true;
                        }
                    }

                    break;

                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_POINTER_2_UP:
                    if (detector.sloppyGesture)
                    {
                        // Focus on the pointer that stays down
                        final int index = ((action & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
                                MotionEvent.ACTION_POINTER_INDEX_SHIFT) == 0 ? 1 : 0;

                        detector.focusX = ev.getX(index);
                        detector.focusY = ev.getY(index);
                    }

                    break;
            }
        }
        else
        {
            switch(action)
            {
                case MotionEvent.ACTION_DOWN:
                    break;

                case MotionEvent.ACTION_MOVE:
                    detector.updateState(ev);

                    // Despite its name, this is a pressure ratio. A step is reported only when it
                    // exceeds 0.67, so going from 0.8 to 0.5 gives 0.625 and is skipped.
                    final float aspectDiff = (detector.currentPressure / detector.previousPressure);

                    if (aspectDiff > .67f && detector.listener.onScale(detector)) {
                        // The baseline moves forward only when the listener returns true;
                        // otherwise the older copy stays in place for the next comparison.
                        detector.previousEvent.recycle();
                        detector.previousEvent = MotionEvent.obtain(ev);
                    }

                    break;

                case MotionEvent.ACTION_CANCEL:
                    detector.reset();
                    break;

                case MotionEvent.ACTION_OUTSIDE:
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_POINTER_2_UP:
                    // State is updated with the lifting event and the focus is placed on the
                    // remaining pointer before the reset.
                    detector.updateState(ev);

                    // Focus on the pointer that stays down
                    {
                        final int index = ((action & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
                                MotionEvent.ACTION_POINTER_INDEX_SHIFT) == 0 ? 1 : 0;

                        detector.focusX = ev.getX(index);
                        detector.focusY = ev.getY(index);
                    }

                    detector.reset();

                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    break;

                case MotionEvent.ACTION_HOVER_MOVE:
                    break;

                case 263:
                    break;

                case MotionEvent.ACTION_SCROLL:
                    break;
            }
        }

        // Returns true for every event, whether or not it changed any state.
        return true;
    }
}
