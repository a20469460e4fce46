/*
 * Handles the checkbox like AnalyticsToggleListener, minus the setOptOut call; value is the new
 * checked state, and returning true lets the preference store it.
 */
package com.mivorio.dev304875.app305576;

import android.preference.Preference;

final class LegacyToggleListener implements Preference.OnPreferenceChangeListener {
	
	@Override
	public final boolean onPreferenceChange(Preference pref, Object value) {
		boolean disableAnalytics = !((Boolean)value).booleanValue();
		
		if (disableAnalytics) {
			AnalyticsTracker.trackEvent("Analytics", "Disabled in Prefs");
	        com.google.analytics.tracking.android.v.a().c();
		}

		SentinelMarker marker = SentinelMarkerHolder.marker;

		if (!disableAnalytics) {
			AnalyticsTracker.trackEvent("Analytics", "Enabled in Prefs");
		}
		
		return true;
	}

}
