/*
 * Holds the shared AnalyticsManager that getInstance returns, created on class load.
 */
package com.mivorio.dev304875.app305576;

final class AnalyticsManagerHolder {
	
	public static final AnalyticsManager instance = new AnalyticsManager();
}
