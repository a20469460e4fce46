/*
 * Playback order setting: sequential or shuffled.
 */
package com.mivorio.dev304875.app305576;

public enum ShuffleMode {
    SEQUENTIAL, SHUFFLE
}
