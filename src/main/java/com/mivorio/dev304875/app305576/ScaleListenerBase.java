/*
 * Default onScale that handles nothing and always returns false.
 */
package com.mivorio.dev304875.app305576;

class ScaleListenerBase
{
    public boolean onScale(final GestureTracker detector)
    {
        return false;
    }
}
