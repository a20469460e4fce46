/*
 * Handles broadcasts from the playlist manager. A loaded or expanded playlist replaces the
 * activity's playlist, with repeat forced off and the activity's shuffle mode, and is synced to
 * the service and shown in the list. A not-loaded broadcast starts an expansion, and an expansion
 * error hides the refresh indicator. Saved broadcasts cause no action.
 */
package com.mivorio.dev304875.app305576;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio44659PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio44659 activity;
	
	public Radio44659PlaylistManagerReceiver(Radio44659 act) {
		super();
		activity = act;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev304875.app305576.Radio44659.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so it compares the service's playlist
			// with the old one. If the service was on the old playlist or had none, it is true and
			// the service takes the new playlist and resets. If it was on another playlist, it is
			// false.
			boolean playlistChanged = ((activity.audioService != null) && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
			// Repeat is always off for a new playlist, whatever it held before.
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = activity.getShuffleMode();
			final Playlist p = (Playlist) intent.getParcelableExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.PLAYLIST");
			// A missing playlist extra leaves the activity's playlist and the service unchanged.
			if (p != null) {
				activity.playlist = p;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				
				activity.syncServicePlaylist(activity.playlist);

				activity.updateListAdapter(activity.getListView());

				// Only the loaded path saves the playlist here.
				activity.savePlaylist();
				
				if (playlistChanged == true) {
					// audioService is not null here, because playlistChanged can only be true when
					// it is set.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}
				
				activity.updateNowPlaying();

				// Keep the progress display paused while the service is paused.
				if ((activity.audioService != null) && (activity.isServicePlayingPlaylist() == true)) {
					if (activity.audioService.getState() == PlaybackState.Paused) {
						activity.startBlinking();
					}
				}
			}
		} else if ("com.mivorio.dev304875.app305576.Radio44659.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Build a new playlist.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev304875.app305576.Radio44659.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean playlistChanged = ((activity.audioService != null) && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = activity.getShuffleMode();
			final Playlist p = (Playlist) intent.getParcelableExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.PLAYLIST");
			if (p != null) {
				activity.playlist = p;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				
				activity.syncServicePlaylist(activity.playlist);

				activity.updateListAdapter(activity.getListView());
				
				if (playlistChanged == true) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}
			}
			// Hidden whether or not a playlist arrived, so the indicator never stays on after an
			// expansion.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev304875.app305576.Radio44659.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			
		} else if ("com.mivorio.dev304875.app305576.Radio44659.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String status = intent.getStringExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws on a name that is not in PlaylistStatus; only ERROR_EXPANDING has
				// an effect.
				PlaylistStatus st = PlaylistStatus.valueOf(status);
				switch (st) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
