/*
 * Wraps an Android MediaPlayer and mirrors its lifecycle in a PlayerState field, so each command
 * can be checked before it reaches the player. Most public commands first record themselves
 * through setLastAction, then ask PlayerCommand whether the current state allows them, and throw
 * IllegalStateException if not. The forwarder listeners move the state to PREPARED,
 * PLAYBACK_COMPLETED or ERROR from MediaPlayer callbacks, then call the listeners stored here. For
 * http, https and rtsp paths, a wall-clock estimate (startTime plus accumulatedPosition) supplies
 * the position while the stream reports 0. release leaves player null, and recreatePlayer builds a
 * fresh one.
 */
package com.mivorio.dev304875.app305576;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

public final class MediaPlayerWrapper {
	/**
	 * sourcePath holds the string given to setDataSource(String); the descriptor overload and
	 * recreatePlayer set it back to "".
	 */
	SourceType sourceType = SourceType.NONE;
    String sourcePath = "";
    MediaPlayer player;
    PlayerHolder holder;
    MediaPlayer.OnPreparedListener preparedListener;
    MediaPlayer.OnCompletionListener completionListener;
    MediaPlayer.OnSeekCompleteListener seekCompleteListener;
    MediaPlayer.OnErrorListener errorListener;
    MediaPlayer.OnInfoListener infoListener;
    private MediaPlayer.OnVideoSizeChangedListener videoSizeListener;
    private MediaPlayer.OnBufferingUpdateListener bufferingListener;
    private MediaPlayer.OnPreparedListener internalPreparedListener = new PreparedForwarder(this);
    private MediaPlayer.OnCompletionListener internalCompletionListener = new CompletionForwarder(this);
    private MediaPlayer.OnErrorListener internalErrorListener = new ErrorForwarder(this);
    private PlaybackCallback playbackCallback;

    private PlaybackOptions playbackOptions;
    /**
     * Volatile so that writes from the forwarder callbacks and from the command methods are seen
     * across threads.
     */
    volatile PlayerState state;
    /**
     * Set before each state check, so it also records a command that is then refused.
     */
    volatile PlayerCommand lastAction;
    /**
     * Wall-clock millis when a stream last began advancing, or 0 while its clock is stopped;
     * getCurrentPosition adds the elapsed time to accumulatedPosition.
     */
    long startTime;
    private long accumulatedPosition;
    /**
     * Set from isRemoteSource in setDataSource(String), and cleared once the player reports a
     * nonzero position.
     */
    boolean streaming;
    /**
     * Starts IDLE with the three internal forwarders attached, ready for setDataSource.
     */
    MediaPlayerWrapper() {
        this.player = new MediaPlayer();
        this.state = PlayerState.IDLE;
        this.lastAction = PlayerCommand.NONE;
        this.player.setOnPreparedListener(this.internalPreparedListener);
        this.player.setOnCompletionListener(this.internalCompletionListener);
        this.player.setOnErrorListener(this.internalErrorListener);
    }

    private boolean isPreparing() {
        return this.state == PlayerState.PREPARING;
    }

    public final void recreatePlayer() {
        // A player that is still preparing is released on a separate thread.
        if (isPreparing()) {
            new Thread(new PlayerReleaser(this.player)).start();
        } else if (this.player != null) {
            this.player.release();
        }
        // The replacement starts with no listeners, so the forwarders and every optional listener
        // that is stored are attached again.
        this.player = new MediaPlayer();
        setState(PlayerState.IDLE);
        this.lastAction = PlayerCommand.NONE;
        // Source data is cleared too, so the next setDataSource call meets an IDLE wrapper with no
        // source.
        this.sourceType = SourceType.NONE;
        this.sourcePath = "";
        this.player.setOnPreparedListener(this.internalPreparedListener);
        this.player.setOnCompletionListener(this.internalCompletionListener);
        this.player.setOnErrorListener(this.internalErrorListener);
        if (this.bufferingListener != null) {
            this.player.setOnBufferingUpdateListener(this.bufferingListener);
        }
        if (this.infoListener != null) {
            this.player.setOnInfoListener(this.infoListener);
        }
        if (seekCompleteListener != null) {
            this.player.setOnSeekCompleteListener(this.seekCompleteListener);
        }
        if (this.videoSizeListener != null) {
            this.player.setOnVideoSizeChangedListener(this.videoSizeListener);
        }
    }

    public final void setVolume(float leftVolume, float rightVolume) {
        // The command is recorded even when the state check below throws; the other commands
        // follow the same order.
        setLastAction(PlayerCommand.SET_VOLUME);
        if (!isActionAllowed(PlayerCommand.SET_VOLUME)) {
            throw new IllegalStateException();
        }
        this.player.setVolume(leftVolume, rightVolume);
    }

    public final void seekTo(int msec) {
        setLastAction(PlayerCommand.SEEK_TO);
        if (!isActionAllowed(PlayerCommand.SEEK_TO)) {
            throw new IllegalStateException();
        }
        this.player.seekTo(msec);
        // For a stream the estimate restarts at the target; the clock only runs if the wrapper is
        // STARTED, otherwise start() begins it.
        if (this.streaming) {
            this.accumulatedPosition = msec;
            this.startTime = this.state == PlayerState.STARTED ? System.currentTimeMillis() : 0;
        }
    }

    final void setLastAction(PlayerCommand action) {
        if (action.isTracked()) {
            this.lastAction = action;
        }
    }

    final void setState(PlayerState state) {
        if (state != this.state) {
            this.state = state;
        }
    }

    public final void setDataSource(String fileName) throws IOException {
        setLastAction(PlayerCommand.SET_DATA_SOURCE);
        // Only an IDLE wrapper accepts a source, so a second source needs reset or recreatePlayer
        // first.
        if (this.state != PlayerState.IDLE) {
            throw new IllegalStateException();
        }
        try {
            this.player.setDataSource(fileName);
            this.sourceType = SourceType.PATH_OR_URL;
            this.sourcePath = fileName;
            // INITIALIZED must be set before isRemoteSource runs, because that check requires
            // isActive and IDLE does not count as active.
            setState(PlayerState.INITIALIZED);
            this.streaming = this.isRemoteSource();
        } catch (IllegalArgumentException er) {
            setState(PlayerState.ERROR);
            throw er;
        } catch (IllegalStateException er) {
            setState(PlayerState.ERROR);
            throw er;
        } catch (IOException er) {
            setState(PlayerState.ERROR);
            throw er;
        }
    }

    public final void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        setLastAction(PlayerCommand.SET_DATA_SOURCE);
        if (this.state != PlayerState.IDLE) {
            throw new IllegalStateException();
        }
        try {
            this.player.setDataSource(fd, offset, length);
            this.sourceType = SourceType.FILE_DESCRIPTOR;
            this.sourcePath = "";
            // A descriptor is never treated as a stream, so positions come straight from the
            // player.
            this.streaming = false;
            setState(PlayerState.INITIALIZED);
        } catch (IllegalArgumentException er) {
            setState(PlayerState.ERROR);
            throw er;
        } catch (IllegalStateException er) {
            setState(PlayerState.ERROR);
            throw er;
        } catch (IOException er) {
            setState(PlayerState.ERROR);
            throw er;
        }
    }

    /**
     * Unlike the commands, this call and setWakeMode pass straight through, with no state check
     * and no lastAction record.
     */
    public final void setAudioStreamType(int streamType) {
        this.player.setAudioStreamType(streamType);
    }

    public final void setWakeMode(Context context, int mode) {
        this.player.setWakeMode(context, mode);
    }

    public final void prepareAsync() {
        setLastAction(PlayerCommand.PREPARE_ASYNC);
        if (!isActionAllowed(PlayerCommand.PREPARE_ASYNC)) {
            throw new IllegalStateException();
        }
        // PREPARING is set before the call, so release and recreatePlayer see it until
        // PreparedForwarder moves the state to PREPARED.
        setState(PlayerState.PREPARING);
        this.player.prepareAsync();
    }

    public final void start() {
        setLastAction(PlayerCommand.START);
        if (!isActionAllowed(PlayerCommand.START)) {
            throw new IllegalStateException();
        }
        this.player.start();
        // For a stream the clock starts now; pause adds the elapsed time to accumulatedPosition.
        if (this.streaming) {
            this.startTime = System.currentTimeMillis();
        }
        setState(PlayerState.STARTED);
    }

    public final void setLooping(boolean looping) {
        setLastAction(PlayerCommand.SET_LOOPING);
        if (!isActionAllowed(PlayerCommand.SET_LOOPING)) {
            throw new IllegalStateException();
        }
        this.player.setLooping(looping);
    }

    public final boolean isActive() {
        // isPlaying records IS_PLAYING as the last action when that command is tracked, so this
        // query can change lastAction.
        return isPlaying() || isPaused() || state == PlayerState.INITIALIZED
                || state == PlayerState.PREPARING || state == PlayerState.PREPARED
                || state == PlayerState.PLAYBACK_COMPLETED;
    }

    public final boolean isActionAllowed(PlayerCommand action) {
        return action.isAllowedIn(this.state);
    }

    public final boolean isRemoteSource() {
        if (isActive() && this.sourceType == SourceType.PATH_OR_URL) {
            final String path = this.sourcePath;
            // Prefix checks ignore case and test length first: a path beginning "RTSP:" matches,
            // while the four-character "http" fails the length guard before substring runs.
            if ((path != null && (path.length() > 4 && "http:".equalsIgnoreCase(path.substring(0, 5))
                    || path.length() > 5 && "https:".equalsIgnoreCase(path.substring(0, 6)) || path
                    .length() > 4 && "rtsp:".equalsIgnoreCase(path.substring(0, 5))))) {
                return true;
            }
        }
        return false;
    }

    public final boolean isPlaying() {
        setLastAction(PlayerCommand.IS_PLAYING);
        // In a state that disallows IS_PLAYING, this returns false without touching the player.
        return isActionAllowed(PlayerCommand.IS_PLAYING) ? this.player.isPlaying() : false;
    }

    public final boolean isPaused() {
        return state == PlayerState.PAUSED;
    }

    public final void pause() {
        setLastAction(PlayerCommand.PAUSE);
        if (!isActionAllowed(PlayerCommand.PAUSE)) {
            throw new IllegalStateException();
        }
        this.player.pause();
        // A startTime above 0 means the clock is running: after a seek to 30000 with startTime
        // 1000, pausing at 3000 stores 32000.
        if (this.streaming && this.startTime > 0) {
            this.accumulatedPosition += System.currentTimeMillis() - this.startTime;
            this.startTime = 0;
        }
        setState(PlayerState.PAUSED);
    }

    public final void reset() {
        // There is no state check; reset always returns to IDLE and zeroes the stream clock.
        setLastAction(PlayerCommand.RESET);
        this.player.reset();
        if (this.streaming) {
            this.accumulatedPosition = this.startTime = 0;
        }
        setState(PlayerState.IDLE);
    }

    /**
     * Synchronized on the wrapper; afterwards player is null and the state is RELEASED, and
     * recreatePlayer, which skips releasing a null player, makes the wrapper usable again.
     */
    public final synchronized void release() {
        boolean preparing = isPreparing();
        setLastAction(PlayerCommand.RELEASE);
        setState(PlayerState.RELEASING);
        if (preparing) {
            new Thread(new PlayerReleaser(this.player)).start();
        } else {
            this.player.release();
        }
        setState(PlayerState.RELEASED);
        this.player = null;

    }

    /**
     * Returns 0 when the state disallows the query.
     */
    public final int getCurrentPosition() {
        setLastAction(PlayerCommand.GET_CURRENT_POSITION);
        int res = 0;
        if (isActionAllowed(PlayerCommand.GET_CURRENT_POSITION)) {
            if (streaming) {
                res = this.player.getCurrentPosition();
                // While a stream reports 0, the position is estimated from the elapsed time.
                if (res == 0) {
                    // If accumulatedPosition is 32000 and the clock started 5000 ms ago, the
                    // result is 37000; with both at 0 the result stays 0.
                    if (this.accumulatedPosition > 0 || this.startTime > 0) {
                        long rval = this.accumulatedPosition;
                        if (this.startTime > 0) {
                            rval += System.currentTimeMillis() - this.startTime;
                        }
                        res = (int) rval;
                    }
                } else {
                    // Once the player reports a real position, the estimate is dropped and later
                    // calls read the player directly.
                    this.accumulatedPosition = this.startTime = 0;
                    this.streaming = false;
                }
            } else {
                res = this.player.getCurrentPosition();
            }
        }
        return res;
    }

}
