package com.mivorio.dev304875.app305576;

/**
 * Has no state. SentinelMarkerHolder creates the single instance.
 */
public final class SentinelMarker {
	SentinelMarker() {
		super();
	}
}
