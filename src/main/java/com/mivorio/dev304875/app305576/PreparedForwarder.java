package com.mivorio.dev304875.app305576;

import android.media.MediaPlayer;

/**
 * Marks the owning MediaPlayerWrapper as PREPARED when asynchronous preparation finishes, then
 * passes the event to the owner's prepared listener.
 */
final class PreparedForwarder implements MediaPlayer.OnPreparedListener {
	final MediaPlayerWrapper owner;

    PreparedForwarder(MediaPlayerWrapper owner) {
        this.owner = owner;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        // State is set first, so the listener can call start(), which checks it.
        this.owner.setState(PlayerState.PREPARED);
        if (this.owner.preparedListener != null) {
            this.owner.preparedListener.onPrepared(mp);
        }
    }
}
