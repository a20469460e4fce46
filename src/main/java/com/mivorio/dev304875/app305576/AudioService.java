/*
 * Plays the current Playlist through one MediaPlayerWrapper, which is reset between tracks and
 * released on stop or error. Commands arrive as start intents or as direct calls from bound
 * screens. Every state change goes through setPlaybackState, which copies it into the shared
 * Playlist and broadcasts it within the app. A track goes from Stopped to Preparing in playCurrent
 * and to Playing in onPrepared, then to Paused or Stopped, and completion moves the playlist on.
 * Focus events arrive through AudioFocusHelper, and a main-thread Handler sends position updates
 * every second while playing.
 */
package com.mivorio.dev304875.app305576;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import java.util.Collections;

/**
 * Plays the tracks of a Playlist. It is started by the play, pause, stop, skip and rewind intents
 * and bound by the screens, which share its Playlist object, and reports what it does through
 * broadcasts.
 */
public class AudioService extends Service
        implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String PREFIX = "com.mivorio.dev304875.app305576.";
    private static final String ACTION_START = PREFIX + "audio.action.START";
    private static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
    private static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
    private static final String ACTION_STOP = PREFIX + "audio.action.STOP";
    private static final String ACTION_SKIP = PREFIX + "audio.action.SKIP";
    private static final String ACTION_REWIND = PREFIX + "audio.action.REWIND";
    private static final String ACTION_URL = PREFIX + "audio.action.URL";
    static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
    static final String EXTRA_PLAYER_TYPE = PREFIX + "extra.PLAYER_TYPE";
    private static final String CHANNEL_ID = "audio_playback";

    /**
     * Written only through setPlaybackState, so the playlist and the broadcast receivers see every
     * change.
     */
    volatile PlaybackState playbackState = PlaybackState.Stopped;
    MediaPlayerWrapper player;
    /**
     * AudioFocusHelper also writes this directly, before it calls the focus hooks.
     */
    FocusState focusState = FocusState.NoFocusNoDuck;
    AudioFocusHelper audioFocusHelper;

    private Playlist playlist;
    private String nowPlayingText = "";
    /**
     * Index of the track loaded in the player, or -1 for none; it can lag behind the playlist's
     * current index until playCurrent runs.
     */
    private int playingIndex = -1;
    /**
     * A position in milliseconds saved by stopPlayback, applied once by notifyPlaybackStarted and
     * only for a non-remote source.
     */
    private int savedPosition;
    /**
     * Set when playback was paused for a reason other than the user, so that regaining focus can
     * resume it.
     */
    private boolean autoResume;
    private boolean bound;
    /**
     * Kept as an ordinal and taken from the latest intent that carries the extra; every state
     * broadcast echoes it.
     */
    private int playerType = PlayerType.STREAM.ordinal();
    private Handler handler;
    /**
     * Re-posts itself every 1000 ms while Playing; once the state leaves Playing it stops
     * re-posting, which ends the loop.
     */
    private final Runnable positionTicker = new Runnable() {
        @Override
        public void run() {
            if (playbackState == PlaybackState.Playing) {
                int position = getCurrentPosition();
                Intent i = new Intent(PREFIX + "broadcast.POSITION_CHANGED");
                i.putExtra(PREFIX + "extra.SEEK_POSITION", position);
                send(i);
                onProgressUpdate(nowPlayingText, position);
                handler.postDelayed(this, 1000);
            }
        }
    };

    public String getPlayAction() { return ACTION_PLAY; }

    public String getPauseAction() { return ACTION_PAUSE; }

    public String getStopAction() { return ACTION_STOP; }

    public String getSkipAction() { return ACTION_SKIP; }

    public String getRewindAction() { return ACTION_REWIND; }

    /**
     * The notification id and the foreground id are the same, so updateNotification replaces the
     * foreground notification in place.
     */
    int getNotificationId() { return 1; }

    int getForegroundId() { return 1; }

    @Override
    public void onCreate() {
        super.onCreate();
        // Uses the main looper, so the ticker and its broadcasts run on the main thread whichever
        // thread posts them.
        this.handler = new Handler(Looper.getMainLooper());
        this.audioFocusHelper = new AudioFocusHelper(this, this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        this.bound = true;
        readPlayerType(intent);
        return new ServiceBinder(this);
    }

    @Override
    public void onRebind(Intent intent) {
        this.bound = true;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        this.bound = false;
        if (this.playbackState == PlaybackState.Stopped) {
            stopSelf();
        }
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            readPlayerType(intent);
            // The player type is read before dispatch, so the state broadcasts these commands
            // trigger carry the new type. Any action other than START that matches none of these
            // stops an idle, unbound service.
            if (ACTION_PLAY.equals(action)) handlePlayIntent(intent);
            else if (ACTION_PAUSE.equals(action)) pausePlayback(true);
            else if (ACTION_SKIP.equals(action)) skipPlayback();
            else if (ACTION_STOP.equals(action)) stopPlayback();
            else if (ACTION_REWIND.equals(action)) rewindPlayback();
            else if (ACTION_URL.equals(action)) handleUrlIntent(intent);
            else if (!ACTION_START.equals(action) && this.playbackState == PlaybackState.Stopped && !this.bound) stopSelf();
        }
        // With START_NOT_STICKY the system does not recreate the service after it has been killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The ticker is removed first, so no pending tick runs after the player is released.
        this.handler.removeCallbacks(this.positionTicker);
        releasePlayer();
        this.audioFocusHelper.abandonFocus();
        super.onDestroy();
    }

    private void readPlayerType(Intent intent) {
        if (intent != null) {
            // The current value is kept when the extra is absent.
            this.playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, this.playerType);
        }
    }

    public final Playlist getPlaylist() {
        return this.playlist;
    }

    public final void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Brings a playlist handed over by a screen in line with what the player holds: while a track
     * is loaded its index and state are written back; when stopped the playlist's index is taken.
     */
    public final void reset() {
        if (this.playlist == null) {
            this.playingIndex = -1;
        } else if (this.playbackState == PlaybackState.Stopped) {
            this.playingIndex = this.playlist.getCurrentIndex();
            this.playlist.setPlaybackState(PlaybackState.Stopped);
        } else {
            this.playlist.setCurrentIndex(this.playingIndex);
            this.playlist.setPlaybackState(this.playbackState);
        }
    }

    public final void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public final void clearSeek() {
        this.savedPosition = 0;
    }

    public final PlaybackState getState() {
        return this.playbackState;
    }

    public final boolean hasTrack() {
        return this.playbackState != PlaybackState.Stopped && getCurrentItem() != null;
    }

    public final String getNowPlayingText() {
        return this.nowPlayingText;
    }

    public final int getCurrentPosition() {
        // Returns -1 when there is no player or while Preparing or Stopped, so callers can tell
        // "no position" apart from position 0.
        if (this.player != null && (this.playbackState == PlaybackState.Playing || this.playbackState == PlaybackState.Paused)) {
            return this.player.getCurrentPosition();
        }
        return -1;
    }

    public final boolean isPlaying() {
        return this.playbackState == PlaybackState.Playing;
    }

    public final boolean isPaused() {
        return this.playbackState == PlaybackState.Paused;
    }

    public final boolean isStreaming() {
        return this.player != null && this.player.isRemoteSource();
    }

    public final AudioItem getCurrentItem() {
        // Reads the loaded index rather than the playlist's current one, so it names the track
        // that is actually in the player.
        return this.playlist != null ? this.playlist.getItem(this.playingIndex) : null;
    }

    public final ShuffleMode getShuffleMode() {
        return this.playlist != null ? this.playlist.getShuffleMode() : ShuffleMode.SEQUENTIAL;
    }

    public final void setRepeatMode(RepeatMode mode) {
        if (this.playlist != null) {
            this.playlist.setRepeatMode(mode);
        }
    }

    void handlePlayIntent(Intent intent) {
        // A missing or empty playlist only sends error_no_playlist and changes nothing.
        if (this.playlist == null || this.playlist.size() == 0) {
            sendError(getString(R.string.error_no_playlist));
            return;
        }
        int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
        // With no index given, the loaded track is kept while one is active; otherwise the
        // playlist's current index is used, and an index isValidIndex rejects becomes 0. Example:
        // extra absent, Paused, playingIndex 3 gives 3, which resumes.
        if (index == -1) {
            index = this.playbackState != PlaybackState.Stopped ? this.playingIndex : this.playlist.getCurrentIndex();
        }
        if (!this.playlist.isValidIndex(index)) {
            index = 0;
        }
        // The same track while Paused resumes; a different track, or any track while Stopped,
        // restarts through playCurrent; the same track while Playing or Preparing is left alone.
        if (index == this.playingIndex && this.playbackState == PlaybackState.Paused) {
            resumePlayback();
        } else if (index != this.playingIndex || this.playbackState == PlaybackState.Stopped) {
            this.playlist.setCurrentIndex(index);
            playCurrent();
        }
    }

    void handleUrlIntent(Intent intent) {
        String url = intent.getDataString();
        if (url != null && url.length() > 0) {
            // Replaces the whole playlist with a one-track list titled with the URL, whose source
            // AudioSource.fromType picks from the URL, and starts playing it at once.
            AudioItem item = new AudioItem(url, "", url, AudioSource.fromType("", url), "", "", "");
            this.playlist = new Playlist(url, "", url, "", Collections.singletonList(item), ExpandMode.NONE,
                    ShuffleMode.SEQUENTIAL, RepeatMode.OFF, 0, PlaybackState.Stopped);
            playCurrent();
        }
    }

    void pausePlayback(boolean fromUser) {
        if (this.playbackState == PlaybackState.Playing && this.player != null) {
            this.player.pause();
            // A focus-loss pause (fromUser false) sets autoResume so a later gain resumes; a pause
            // by the user clears it.
            this.autoResume = !fromUser;
            this.handler.removeCallbacks(this.positionTicker);
            setPlaybackState(PlaybackState.Paused);
            onPlaybackPaused();
        }
    }

    private void resumePlayback() {
        // Restores full volume, which a duck may have lowered to 0.1, and restarts through
        // notifyPlaybackStarted, which also posts the ticker again.
        if (this.player != null) {
            requestAudioFocus();
            this.player.setVolume(1.0f, 1.0f);
            setPlaybackState(PlaybackState.Playing);
            notifyPlaybackStarted();
        }
    }

    void skipPlayback() {
        // playCurrent runs only when moveToNext reports that it moved.
        if (this.playlist != null && this.playlist.moveToNext(TrackChangeReason.MANUAL)) {
            playCurrent();
        }
    }

    void rewindPlayback() {
        if (this.playlist != null && this.playlist.moveToPrevious()) {
            playCurrent();
        }
    }

    void stopPlayback() {
        // The position is kept only for non-live sources and is skipped while Preparing; Math.max
        // turns a negative reading into 0.
        if (this.player != null && this.playbackState != PlaybackState.Preparing) {
            AudioItem item = getCurrentItem();
            if (item != null && !item.getAudioSource().isLiveStream()) {
                this.savedPosition = Math.max(0, this.player.getCurrentPosition());
            }
        }
        releasePlayer();
        this.handler.removeCallbacks(this.positionTicker);
        this.autoResume = false;
        setPlaybackState(PlaybackState.Stopped);
        stopForeground(true);
        this.audioFocusHelper.abandonFocus();
        // While a screen is bound the service stays alive; once unbound it ends itself.
        if (!this.bound) {
            stopSelf();
        }
    }

    private void releasePlayer() {
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }
    }

    private void playCurrent() {
        // Plays whatever the playlist's current index points to, so callers set or move that index
        // first.
        AudioItem item = this.playlist.getCurrentItem();
        if (item == null) {
            stopPlayback();
            return;
        }
        // Playing the same index again keeps savedPosition, so a stop then play resumes where it
        // stopped; a new index starts at 0.
        boolean sameTrack = this.playlist.getCurrentIndex() == this.playingIndex;
        this.playingIndex = this.playlist.getCurrentIndex();
        if (!sameTrack) {
            this.savedPosition = 0;
        }
        this.handler.removeCallbacks(this.positionTicker);
        // The player is created once and reused afterwards; reset puts it back into a state where
        // a new data source can be set.
        if (this.player == null) {
            this.player = new MediaPlayerWrapper();
            this.player.preparedListener = this;
            this.player.completionListener = this;
            this.player.errorListener = this;
        } else {
            this.player.reset();
        }
        this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        this.player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        // Preparing is broadcast before the source is set, so a failure below goes straight from
        // Preparing to Stopped through failPlayback.
        setPlaybackState(PlaybackState.Preparing);
        setTitleAndNotify(item.getTitle());
        send(new Intent(PREFIX + "broadcast.TRACK_CHANGED"));
        try {
            if (item.isAsset()) {
                String folder = this.playlist.getAudioFolder();
                // Asset names are relative to the playlist's audio folder when it has one, so
                // folder music and uri a.mp3 open music/a.mp3.
                AssetFileDescriptor afd = getAssets().openFd(folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri());
                this.player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } else {
                this.player.setDataSource(item.getUri());
            }
            // prepareAsync returns at once and playback begins in onPrepared; focus is requested
            // only after the source has been accepted.
            this.player.prepareAsync();
            requestAudioFocus();
        } catch (Exception e) {
            // Any exception here, such as a missing asset, ends in Stopped and an error broadcast
            // that names the track.
            failPlayback(item.getTitle() + ": " + e);
        }
    }

    private void failPlayback(String message) {
        releasePlayer();
        this.handler.removeCallbacks(this.positionTicker);
        setPlaybackState(PlaybackState.Stopped);
        stopForeground(true);
        sendError(message);
    }

    private void sendError(String message) {
        Intent i = new Intent(PREFIX + "broadcast.ERROR");
        i.putExtra(PREFIX + "extra.ERROR_MESSAGE", message);
        send(i);
    }

    private void send(Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Setting the package limits every broadcast to this app's own receivers.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        setPlaybackState(PlaybackState.Playing);
        // The title is sent again from the loaded item, now that preparation has finished.
        setTitleAndNotify(getTrackTitle());
        notifyPlaybackStarted();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        onPlaybackCompleted();
        this.savedPosition = 0;
        // Setting playingIndex to -1 makes playCurrent treat the next track as new even when
        // moveToNext stays on the same index, so it starts from 0.
        if (this.playlist != null && this.playlist.moveToNext(TrackChangeReason.COMPLETED)) {
            this.playingIndex = -1;
            playCurrent();
        } else {
            stopPlayback();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        failPlayback(getTrackTitle() + ": error " + what + " (" + extra + ")");
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    void requestAudioFocus() {
        // The request is skipped when already Focused; a refusal leaves focusState unchanged and
        // playback goes on anyway.
        if (this.focusState != FocusState.Focused && this.audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC)) {
            this.focusState = FocusState.Focused;
        }
    }

    final void setPlaybackState(PlaybackState state) {
        this.playbackState = state;
        if (this.playlist != null) {
            // Copying every state into the shared Playlist keeps screens that read it in step with
            // the player.
            this.playlist.setPlaybackState(state);
        }
        Intent i = new Intent(PREFIX + "broadcast.STATE_CHANGED");
        i.putExtra(PREFIX + "extra.STATE", state.name());
        i.putExtra(EXTRA_PLAYER_TYPE, this.playerType);
        send(i);
    }

    final void setTitleAndNotify(String title) {
        this.nowPlayingText = title == null ? "" : title;
        Intent i = new Intent(PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED");
        i.putExtra(PREFIX + "extra.NOW_PLAYING_TEXT", this.nowPlayingText);
        send(i);
        onTitleChanged(this.nowPlayingText);
    }

    final String getTrackTitle() {
        AudioItem item = getCurrentItem();
        return item != null ? item.getTitle() : "";
    }

    final void notifyPlaybackStarted() {
        this.player.start();
        // The seek happens after start, only for non-remote sources, and the saved position is
        // used once and then cleared.
        if (this.savedPosition > 0 && !this.player.isRemoteSource()) {
            this.player.seekTo(this.savedPosition);
            this.savedPosition = 0;
        }
        // startForeground is called again on every start or resume, so the notification shows the
        // current title and the playing label.
        startForeground(getForegroundId(), buildNotification());
        this.handler.removeCallbacks(this.positionTicker);
        this.handler.postDelayed(this.positionTicker, 1000);
    }

    private Notification buildNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From API 26 a notification needs a channel; the older builder takes none.
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        String text = this.nowPlayingText;
        if (this.playbackState == PlaybackState.Playing) {
            // Example: the title Song while Playing shows as Song followed by the playing label in
            // parentheses.
            text = text + " (" + getString(R.string.audio_notification_playing) + ")";
        }
        builder.setSmallIcon(R.drawable.audio_notification_icon).setContentTitle(getString(R.string.app_name))
                .setContentText(text).setOngoing(this.playbackState != PlaybackState.Stopped);
        String owner = this.playlist != null ? this.playlist.getActivityClassName() : "";
        // A tap opens the playlist's owning screen only when it names one, and SINGLE_TOP reuses
        // that screen if it is already on top.
        if (owner.length() > 0) {
            Intent open = new Intent().setClassName(this, owner).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            builder.setContentIntent(PendingIntent.getActivity(this, 0, open,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return builder.build();
    }

    private void updateNotification() {
        // Skipped when Stopped, because stopForeground has already removed the notification and
        // notify would show it again.
        if (this.playbackState != PlaybackState.Stopped) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(getNotificationId(), buildNotification());
        }
    }

    protected void onPlaybackPaused() {
        updateNotification();
    }

    protected void onPlaybackCompleted() {
    }

    protected void onTitleChanged(String title) {
        updateNotification();
    }

    protected void onAudioFocusGained() {
        if (this.player != null) {
            if (this.playbackState == PlaybackState.Playing) {
                this.player.setVolume(1.0f, 1.0f);
            } else if (this.playbackState == PlaybackState.Paused && this.autoResume) {
                resumePlayback();
            }
        }
    }

    protected void onAudioFocusLost() {
        if (this.playbackState == PlaybackState.Playing && this.player != null) {
            // Ducking drops the volume to 10% and keeps playing; any other loss pauses with
            // autoResume set.
            if (this.focusState == FocusState.NoFocusCanDuck) {
                this.player.setVolume(0.1f, 0.1f);
            } else {
                pausePlayback(false);
            }
        }
    }

    /**
     * The ticker calls this once a second with the title and the position in milliseconds, and it
     * does nothing here.
     */
    protected void onProgressUpdate(String message, long progress) {
    }
}
