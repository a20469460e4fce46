/*
 * Handles double taps and drags on an ImageViewTouch. A double tap sets the zoom step to a third
 * of the maximum zoom and zooms about the tap point. A drag pans only while the image is zoomed
 * past scale 1.
 */
package com.mivorio.dev304875.app305576;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class GestureListener extends GestureDetector.SimpleOnGestureListener
{
    private final ImageViewTouch owner;

    GestureListener(final ImageViewTouch owner)
    {
        this.owner = owner;
    }

    @Override
    public final boolean onDoubleTap(final MotionEvent e)
    {
        // Three steps from 1 to the maximum zoom.
        owner.zoomStep = owner.getMaxZoom() / 3F;
        owner.zoomTo(owner.computeZoom(owner.getScale(), owner.getMaxZoom()), e.getX(), e.getY());
        return true;
    }

    @Override
    public final boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY)
    {
        // Returning false at scale 1 or below leaves the event unconsumed, so an image that is not
        // zoomed is not panned.
        if (owner.getScale() <= 1F)
            return false;
        owner.scrollBy(distanceX, distanceY);
        return true;
    }
}
