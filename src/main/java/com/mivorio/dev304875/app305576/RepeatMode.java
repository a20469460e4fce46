/*
 * Three repeat settings: off, repeat one track, or repeat all tracks.
 */
package com.mivorio.dev304875.app305576;

public enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
}
