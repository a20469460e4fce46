/*
 * Animation listener whose constructor keeps nothing from its SlidingPanel and whose start, end
 * and repeat callbacks are all empty.
 */
package com.mivorio.dev304875.app305576;

import android.view.animation.Animation;

final class SlidingAnimationListener implements Animation.AnimationListener
{
    SlidingAnimationListener(final SlidingPanel panel)
    {
    }

    @Override
    public final void onAnimationStart(final Animation animation)
    {
    }

    @Override
    public final void onAnimationEnd(final Animation animation)
    {
    }

    @Override
    public final void onAnimationRepeat(final Animation animation)
    {
    }
}
