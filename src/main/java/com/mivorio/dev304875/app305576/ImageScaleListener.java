/*
 * Applies a pinch step to the owner: the current scale times factor, capped at getMaxZoom, zoomed
 * about the focus point.
 */
package com.mivorio.dev304875.app305576;

final class ImageScaleListener implements ScaleCallback
{
    private final ImageViewTouch owner;

    ImageScaleListener(final ImageViewTouch owner)
    {
        this.owner = owner;
    }

    @Override
    public final boolean onScale(final float factor, final float focusX, final float focusY)
    {
        owner.zoomTo(Math.min(owner.getScale() * factor, owner.getMaxZoom()), focusX, focusY);
        return true;
    }
}
