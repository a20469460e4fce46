package com.mivorio.dev304875.app305576;

/**
 * Holds one MediaPlayerWrapper reference, fixed at construction.
 */
public final class PlayerHolder {
	
	final MediaPlayerWrapper player;
	
	public PlayerHolder(MediaPlayerWrapper player) {
		this.player = player;
	}

}
