/*
 * Binds a Radio44658 screen to the audio service. On connect it stores the service, marks it
 * bound, refreshes the now-playing display and reconciles the screen's playlist with the
 * service's; on disconnect it only clears the bound flag.
 */
package com.mivorio.dev304875.app305576;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio44658AudioServiceConnection
    implements ServiceConnection
{

    Radio44658AudioServiceConnection(Radio44658 radio44658)
    {
        radio = radio44658;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        radio.updateNowPlaying();
        // The time display blinks when the service is paused on this screen's playlist.
        if(radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
            radio.blinkTimer.start();
        // Reconciling needs both a screen playlist and a bound service. With no screen playlist,
        // the service's playlist is left alone.
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            if(playlist != null && playlist.size() != 0)
            {
                // A non-empty service playlist that matches wins: the screen takes the service's
                // instance, so both share one object, and the adapter is pointed at it. A
                // different non-empty playlist is left untouched.
                if(radio.playlist.isSamePlaylist(playlist))
                {
                    radio.playlist = playlist;
                    radio.audioService.reset();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                    if(playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else
            {
                // The service has no playlist or an empty one, so it takes the screen's.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.reset();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.serviceBound = false;
    }

    final Radio44658 radio;
}
