/*
 * Names four playback states: Stopped, Preparing, Playing and Paused.
 */
package com.mivorio.dev304875.app305576;

public enum PlaybackState {
    Stopped, Preparing, Playing, Paused
}
