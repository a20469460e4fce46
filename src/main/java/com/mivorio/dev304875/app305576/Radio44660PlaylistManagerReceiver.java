/*
 * Applies playlist manager broadcasts to a Radio44660 activity, which registers it in onStart and
 * unregisters it in onStop. Loaded and expanded playlists replace the activity's playlist with
 * repeat OFF and the current shuffle mode, and are synced into the audio service and rebound to
 * the list. A NOT_LOADED broadcast falls back to expandPlaylist, while EXPANDED and an ERROR with
 * status ERROR_EXPANDING hide the refresh spinner.
 */
package com.mivorio.dev304875.app305576;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio44660PlaylistManagerReceiver extends BroadcastReceiver {
	/** Identify the radio that is using the receiver. */
	final Radio44660 radio;

	/**
	 * Create a receiver for playlist manager updates.
	 */
	public Radio44660PlaylistManagerReceiver(Radio44660 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev304875.app305576.Radio44660.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// Computed before the playlist is replaced, so it compares the service with the
			// previous local playlist. It is true when the service has no playlist or holds the
			// same one.
			boolean resetAudioService = radio.audioService != null
					&& (radio.audioService.getPlaylist() == null || radio.audioService
							.getPlaylist().isSamePlaylist(radio.playlist));

			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = radio.getShuffleMode();

			Playlist p = (Playlist) intent
					.getParcelableExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.PLAYLIST");

			if (p != null) {
				radio.playlist = p;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setShuffleMode(shuffleMode);
				// Syncing runs before bindList so the current index carried over from the service
				// is in place when the rows are drawn.
				radio.syncPlaylist(radio.playlist);
				radio.bindList(radio.getListView());

				// A loaded playlist is written back at once through the manager.
				radio.savePlaylist();

				if (resetAudioService) {
					// Reset so that we will load and use the
					// service's playlist
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.reset();
				}

				radio.updateNowPlaying();

				// If the service is paused on this playlist, the time text starts blinking at
				// once.
				if (radio.audioService != null && radio.isPlayingPlaylist()
						&& radio.audioService.getState() == PlaybackState.Paused) {
					radio.startBlinking();
				}
			}
		} else if ("com.mivorio.dev304875.app305576.Radio44660.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// Nothing usable was loaded, so the playlist is rebuilt by expanding it from
			// resources.
			radio.expandPlaylist();
		} else if ("com.mivorio.dev304875.app305576.Radio44660.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean resetAudioService = radio.audioService != null
					&& (radio.audioService.getPlaylist() == null || radio.audioService
							.getPlaylist().isSamePlaylist(radio.playlist));

			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = radio.getShuffleMode();

			Playlist p = (Playlist) intent
					.getParcelableExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.PLAYLIST");

			if (p != null) {
				radio.playlist = p;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setShuffleMode(shuffleMode);

				radio.syncPlaylist(radio.playlist);
				radio.bindList(radio.getListView());

				if (resetAudioService) {
					// Reset so that we will load and use the
					// service's playlist
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.reset();
				}
			}

			// The spinner is hidden even when no playlist came with the broadcast.
			radio.hideRefreshing();
		} else if ("com.mivorio.dev304875.app305576.Radio44660.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {

		} else if ("com.mivorio.dev304875.app305576.Radio44660.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			String status = intent
					.getStringExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.STATUS");

			if (status != null) {
				// STATUS must name a PlaylistStatus constant; other statuses leave the UI
				// unchanged.
				PlaylistStatus ps = PlaylistStatus.valueOf(status);
				switch (ps) {
				case ERROR_EXPANDING:
					radio.hideRefreshing();
					break;
				default:
					break;
				}
			}
		}
	}
}
