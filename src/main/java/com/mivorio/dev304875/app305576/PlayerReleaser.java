package com.mivorio.dev304875.app305576;

import android.media.MediaPlayer;

/**
 * Releases one MediaPlayer and drops the reference, so a second run does nothing;
 * MediaPlayerWrapper runs it on a new thread.
 */
final class PlayerReleaser implements Runnable {

    private MediaPlayer player;

    PlayerReleaser(MediaPlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }
    }

}
