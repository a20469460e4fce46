/*
 * Holds the single SentinelMarker, created when this class is first loaded.
 */
package com.mivorio.dev304875.app305576;

final class SentinelMarkerHolder {
	public static final SentinelMarker marker = new SentinelMarker();
}
