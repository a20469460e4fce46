/*
 * Marks the owning MediaPlayerWrapper as PLAYBACK_COMPLETED when its MediaPlayer finishes, then
 * passes the event on to the owner's completion listener.
 */
package com.mivorio.dev304875.app305576;

import android.media.MediaPlayer;

final class CompletionForwarder implements MediaPlayer.OnCompletionListener {
    final MediaPlayerWrapper owner;

    CompletionForwarder(MediaPlayerWrapper owner) {
        this.owner = owner;
    }

	@Override
	public final void onCompletion(MediaPlayer mp) {
        this.owner.setState(PlayerState.PLAYBACK_COMPLETED);
        // The listener is read from the owner at each callback, so replacing it never needs a new
        // registration on the player.
        if (this.owner.completionListener != null) {
            this.owner.completionListener.onCompletion(mp);
        }
	}

}
