package com.mivorio.dev304875.app305576;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * An audio service for soundboard clips. Most of the playback callbacks do nothing here.
 * @see com.mivorio.dev304875.app305576.AudioService
 */
public class SoundboardService extends AudioService
{
    private static final String ACTION_PLAY 	= "com.mivorio.dev304875.app305576.soundboard.action.PLAY";
    private static final String ACTION_PAUSE  	= "com.mivorio.dev304875.app305576.soundboard.action.PAUSE";
    private static final String ACTION_STOP 	= "com.mivorio.dev304875.app305576.soundboard.action.STOP";
    private static final String ACTION_SKIP 	= "com.mivorio.dev304875.app305576.soundboard.action.SKIP";
    private static final String ACTION_REWIND 	= "com.mivorio.dev304875.app305576.soundboard.action.REWIND";
    private static final String ACTION_URL 		= "com.mivorio.dev304875.app305576.soundboard.action.URL";

	@Override
	public final String getPlayAction() { return ACTION_PLAY; }

	@Override
	public final String getPauseAction() { return ACTION_PAUSE; }

	@Override
	public final String getSkipAction() { return ACTION_SKIP; }

	@Override
	public final String getStopAction() { return ACTION_STOP; }

	@Override
	public final String getRewindAction() { return ACTION_REWIND; }
    
	@Override
	final int getNotificationId() { return 1; }
	
	@Override
	final int getForegroundId() { return 2; }

	@Override
	final void handlePlayIntent(Intent intent)
	{
	    // A clip that is already playing starts over from the beginning
	    if(playbackState == PlaybackState.Playing && player != null && player.isActionAllowed(PlayerCommand.SEEK_TO))
	    {
	        // This restart only happens when the player supports SEEK_TO. Otherwise the play
	        // intent goes through without rewinding.
	        player.seekTo(0);
	    }
	    super.handlePlayIntent(intent);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
	    return new ServiceBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A null intent is ignored.
		if(intent != null)
		{
	        String action = intent.getAction();
	        // Any other action does nothing. ACTION_URL is handled here even though no getter
	        // exposes it.
	        if(ACTION_PLAY.equals(action)) 			handlePlayIntent(intent);
	        else if(ACTION_PAUSE.equals(action)) 	pausePlayback(true);
	        else if(ACTION_SKIP.equals(action)) 	skipPlayback();
	        else if(ACTION_STOP.equals(action)) 	stopPlayback();
	        else if(ACTION_REWIND.equals(action)) 	rewindPlayback();
	        else if(ACTION_URL.equals(action)) 		handleUrlIntent(intent);
		}
		// With START_NOT_STICKY the system does not restart the service on its own after the
		// process is killed.
		return START_NOT_STICKY;
	}

    @Override
    protected final void onPlaybackPaused()
    {
        // Empty, nothing to do here
    }

    @Override
    protected final void onPlaybackCompleted()
    {
        // Empty, nothing to do here
    }

    @Override
    protected final void onTitleChanged(String title)
    {
        // Empty, nothing to do here
    }

    @Override
    protected final void onAudioFocusGained()
    {
        // Empty, nothing to do here
    }

@Override
final void requestAudioFocus()
{
    // Only request audio focus when it isn't already held
    if(focusState != FocusState.Focused)
    {
        // Request audio focus for playback
        if(audioFocusHelper != null)
        {
    	    // focusState becomes Focused only when the request is granted. If there is no helper
    	    // or the request is refused, the state stays unchanged and the next call asks again.
    	    if(audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC))
    	    {
    	    	focusState = FocusState.Focused;
    	    }
        }
    }
}
    
    @Override
    protected final void onAudioFocusLost()
    {
        // Empty, nothing to do here
    }

    @Override
    protected final void onProgressUpdate(String message, long progress)
    {
        // Empty, nothing to do here
    }

@Override
public void onPrepared(MediaPlayer mediaPlayer)
{
    // The state is set to Playing before the title and the start notification go out, so anything
    // reacting to them already sees Playing. The title reads as the track title followed by the
    // "playing" text in parentheses.
    setPlaybackState(PlaybackState.Playing);
    setTitleAndNotify(getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
    notifyPlaybackStarted();
}
}
