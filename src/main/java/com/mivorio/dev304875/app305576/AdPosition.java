package com.mivorio.dev304875.app305576;

/**
 * Where an ad container sits on a screen; NONE adds no ad view.
 */
public enum AdPosition {
	NONE, TOP, BOTTOM
}
