/*
 * Adapts the platform ScaleGestureDetector's callback to the owning handler's ScaleCallback,
 * passing on its factor and focus. The boolean result goes back to the detector, which keeps
 * accumulating movement until a step is reported as handled.
 */
package com.mivorio.dev304875.app305576;

import android.view.ScaleGestureDetector;

final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
{
    final ScaleTouchHandler owner;

    ScaleListener(final ScaleTouchHandler owner)
    {
        this.owner = owner;
    }

    @Override
    public final boolean onScale(final ScaleGestureDetector detector)
    {
        final ScaleCallback listener = owner.listener;

        detector.getCurrentSpan();
        detector.getPreviousSpan();

        return listener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
    }
}
