package com.mivorio.dev304875.app305576;

final class Styleables
{
    // Index 0 is animationDuration.
    static final int[] SlidingPanel = R.styleable.SlidingPanel;
}
