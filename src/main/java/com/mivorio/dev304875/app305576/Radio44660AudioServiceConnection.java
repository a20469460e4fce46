/*
 * Hands the activity its AudioService once binding completes and reconciles the two playlists. On
 * connect it stores the service, marks it bound, refreshes the now-playing text, and starts the
 * time blinking if the service is paused on this activity's playlist. On disconnect it only clears
 * serviceBound; audioService keeps its last reference.
 */
package com.mivorio.dev304875.app305576;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio44660AudioServiceConnection implements ServiceConnection {

  final Radio44660 radio;

  Radio44660AudioServiceConnection(Radio44660 radio) {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service) {
    radio.audioService = (AudioService) ((ServiceBinder) service).getService();
    radio.serviceBound = true;
    radio.updateNowPlaying();

    if (radio.audioService != null) {
      if (radio.isPlayingPlaylist() && (radio.audioService.getState() == PlaybackState.Paused)) {
        // Service is playing our playlist, but is currently paused, so the time blinks.
        radio.startBlinking();
      }
    }

    if ((radio.playlist != null) && (radio.audioService != null)) {
      Playlist servicePlaylist = radio.audioService.getPlaylist();
      // A null or empty service playlist receives the activity's playlist. A non-empty but
      // different playlist is left untouched and nothing is reset.
      if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
        // A matching service playlist replaces the activity's own, so that the list rows and the
        // service share one object.
        if (radio.playlist.isSamePlaylist(servicePlaylist)) {
          radio.playlist = servicePlaylist;
          radio.audioService.reset();
          PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
          if (adapter != null) {
            adapter.setPlaylist(servicePlaylist);
          }
        }
      } else {
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.reset();
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    radio.serviceBound = false;
  }
}
