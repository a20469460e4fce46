package com.mivorio.dev304875.app305576;

/**
 * Lifecycle states that MediaPlayerWrapper and its forwarder listeners assign.
 */
public enum PlayerState {
	
	IDLE,
    ERROR,
    INITIALIZED,
    PREPARING,
    PREPARED,
    STARTED,
    STOPPED,
    PLAYBACK_COMPLETED,
    PAUSED,
        RELEASING,
        RELEASED
}
