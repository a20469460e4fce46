package com.mivorio.dev304875.app305576;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioServiceConnection
    implements ServiceConnection
{

    RadioServiceConnection(Radio44658 radio44658)
    {
        radio = radio44658;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder; the cast fails otherwise.
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.audioServiceBound = true;
        Radio44658.access$3700();
        radio.updatePlayerViews();
        // Resumes only when this screen expects playback and the service reports Paused.
        if(radio.audioService != null && radio.isPlaybackActive() && radio.audioService.getPlaybackState() == PlaybackState.Paused)
            Radio44658.access$6300(radio);
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            // A non-empty service playlist that matches is adopted in place of the local one, and
            // the adapter is pointed at it. A non-matching one is left alone.
            if(playlist != null && playlist.getCount() != 0)
            {
                if(radio.playlist.matches(playlist))
                {
                    radio.playlist = playlist;
                    radio.audioService.prepare();
                    radio.audioService.configure(Radio44658.access$4400());
                    Radio44658.access$4400();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                    if(playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else
            {
                // With no playlist, or an empty one, in the service, the local playlist is handed
                // over and prepared.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.prepare();
                radio.audioService.configure(Radio44658.access$4400());
            }
            Radio44658.access$4400();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag is cleared; the audioService reference is kept.
        radio.audioServiceBound = false;
    }

    final Radio44658 radio;
}
