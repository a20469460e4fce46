/*
 * Marks the owning MediaPlayerWrapper as ERROR on a MediaPlayer error, then lets the owner's error
 * listener decide.
 */
package com.mivorio.dev304875.app305576;

import android.media.MediaPlayer;

final class ErrorForwarder implements MediaPlayer.OnErrorListener {
    final MediaPlayerWrapper owner;

    ErrorForwarder(MediaPlayerWrapper owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        this.owner.setState(PlayerState.ERROR);
        // With no listener this returns false, which tells MediaPlayer the error was not handled.
        return this.owner.errorListener != null ? this.owner.errorListener.onError(mp, what, extra) : false;
    }
}
