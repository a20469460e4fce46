package com.mivorio.dev304875.app305576;

/**
 * Has no state. The byte constructor lets the holder create the instance while the no-argument
 * constructor stays private.
 */
public final class SentinelMarker {
	private SentinelMarker() {
		super();
	}

	SentinelMarker(byte unused) {
		this();
	}
}
