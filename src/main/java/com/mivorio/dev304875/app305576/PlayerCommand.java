/*
 * Lists each player command with the player states in which it may be issued and a tracked flag.
 * The constructor copies the given states into an EnumSet, and isAllowedIn answers by membership,
 * so a command is valid in a state only if that state is listed here.
 */
package com.mivorio.dev304875.app305576;

import java.util.EnumSet;

public enum PlayerCommand {
    /**
     * No states are listed, so NONE is never allowed.
     */
    NONE(false),
    SET_DATA_SOURCE(true, PlayerState.IDLE),
    PREPARE(true, PlayerState.INITIALIZED, PlayerState.STOPPED),
    PREPARE_ASYNC(true, PlayerState.INITIALIZED, PlayerState.STOPPED),
    START(true, PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED),
    PAUSE(true, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED),
    STOP(true, PlayerState.PREPARED, PlayerState.STARTED, PlayerState.STOPPED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED),
    SEEK_TO(true, PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED),
    RESET(true, PlayerState.IDLE, PlayerState.ERROR, PlayerState.INITIALIZED, PlayerState.PREPARING, PlayerState.PREPARED,
            PlayerState.STARTED, PlayerState.STOPPED, PlayerState.PLAYBACK_COMPLETED, PlayerState.PAUSED),
    /**
     * PlayerState.values() allows RELEASE in every state.
     */
    RELEASE(true, PlayerState.values()),
    SET_VOLUME(true, PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.STOPPED, PlayerState.PREPARED,
            PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED),
    SET_LOOPING(true, PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.STOPPED, PlayerState.PREPARED,
            PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED),
    /**
     * Like NONE, the queries IS_PLAYING, GET_CURRENT_POSITION and GET_DURATION are untracked;
     * every other command is tracked.
     */
    IS_PLAYING(false, PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.PREPARED, PlayerState.STARTED,
            PlayerState.PAUSED, PlayerState.STOPPED, PlayerState.PLAYBACK_COMPLETED),
    GET_CURRENT_POSITION(false, PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.PREPARED, PlayerState.STARTED,
            PlayerState.PAUSED, PlayerState.STOPPED, PlayerState.PLAYBACK_COMPLETED),
    GET_DURATION(false, PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.STOPPED,
            PlayerState.PLAYBACK_COMPLETED);

    private final boolean tracked;
    private final EnumSet<PlayerState> allowed;

    PlayerCommand(boolean tracked, PlayerState... states) {
        this.tracked = tracked;
        // noneOf then add is used because EnumSet.of needs at least one element, and NONE passes
        // none.
        this.allowed = EnumSet.noneOf(PlayerState.class);
        for (PlayerState s : states) {
            this.allowed.add(s);
        }
    }

    final boolean isTracked() {
        return this.tracked;
    }

    final boolean isAllowedIn(PlayerState state) {
        // A null state is never allowed. Example: START in PAUSED gives true, PAUSE in PREPARED
        // gives false.
        return state != null && this.allowed.contains(state);
    }
}
