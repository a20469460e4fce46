/*
 * Turns a GestureTracker scale step into a call on the owning handler's ScaleCallback, with the
 * factor and focus point the tracker holds.
 */
package com.mivorio.dev304875.app305576;

final class PanScaleListener extends ScaleListenerBase
{
    final PanTouchHandler owner;

    PanScaleListener(final PanTouchHandler owner)
    {
        this.owner = owner;
    }

    @Override
    public final boolean onScale(final GestureTracker detector)
    {
        final ScaleCallback listener = owner.listener;

        detector.getCurrentSpan();
        detector.getPreviousSpan();
        // -1 marks a factor not yet computed; it is then the ratio of current to previous span, so
        // 300 over 200 gives 1.5.
        if (detector.scaleFactor == -1)
        {
            detector.scaleFactor = detector.getCurrentSpan()/detector.getPreviousSpan();
        }

        return listener.onScale(detector.scaleFactor, detector.focusX, detector.focusY);
    }
}
