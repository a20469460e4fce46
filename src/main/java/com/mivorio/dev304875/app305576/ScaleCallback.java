/*
 * Receives one pinch step as a scale factor and focus point, and returns whether that step was
 * handled.
 */
package com.mivorio.dev304875.app305576;

public interface ScaleCallback
{
    boolean onScale(float factor, float focusX, float focusY);
}
