/*
 * Wires Radio44659 to the audio service once it is bound. It stores the service, refreshes the
 * now-playing display, starts the time blink if the service is paused on this screen's playlist,
 * and reconciles the two playlists. On disconnect only serviceBound is cleared, and audioService
 * keeps its last value.
 */
package com.mivorio.dev304875.app305576;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio44659AudioServiceConnection implements ServiceConnection {
    final Radio44659 radio;

    Radio44659AudioServiceConnection(final Radio44659 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        this.radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.radio.serviceBound = true;

        this.radio.updateNowPlaying();

        // Blink the time display when the service is paused on this playlist
        if (this.radio.audioService != null && this.radio.isServicePlayingPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
            this.radio.startBlinking();
        }

        if (this.radio.playlist != null && this.radio.audioService != null) {
            final Playlist playlist = this.radio.audioService.getPlaylist();
            // An empty or missing service playlist is replaced by the screen's playlist. A
            // different, non-empty one is left untouched, since neither branch runs.
            if (playlist == null || playlist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.reset();
            } else if (this.radio.playlist.isSamePlaylist(playlist)) {
                // When both hold the same playlist, the screen adopts the service's instance so
                // both share one object, and the adapter shows it too.
                this.radio.playlist = playlist;
                this.radio.audioService.reset();
                final PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
        }

    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.radio.serviceBound = false;
    }
}
