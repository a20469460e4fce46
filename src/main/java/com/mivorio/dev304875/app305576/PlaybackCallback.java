package com.mivorio.dev304875.app305576;

/**
 * An interface with no methods; MediaPlayerWrapper keeps a field of this type.
 */
public interface PlaybackCallback {
}
