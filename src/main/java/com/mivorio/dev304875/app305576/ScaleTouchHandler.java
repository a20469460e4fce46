/*
 * A TouchHandler that hands every event to the platform ScaleGestureDetector. The detector calls
 * ScaleListener, which forwards each step to this handler's listener, and progress and the return
 * value come straight from the detector.
 */
package com.mivorio.dev304875.app305576;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

final class ScaleTouchHandler extends TouchHandler
{
    private ScaleGestureDetector detector;

    public ScaleTouchHandler(final Context context)
    {
        detector = new ScaleGestureDetector(context, new ScaleListener(this));
    }

    @Override
    public final boolean isInProgress()
    {
        return detector.isInProgress();
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent ev)
    {
        return detector.onTouchEvent(ev);
    }
}
