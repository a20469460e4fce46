/*
 * Handles changes to the checkbox that setupPreferences gives it, where value is the new checked
 * state, so unchecking means opting out.
 */
package com.mivorio.dev304875.app305576;

import android.preference.Preference;

final class AnalyticsToggleListener implements
		Preference.OnPreferenceChangeListener {
	
	@Override
	public final boolean onPreferenceChange(Preference pref, Object value) {
		boolean disableAnalytics = !((Boolean)value).booleanValue();

		// The disable event is sent before opting out, and the enable event only after opting back
		// in.
		if (disableAnalytics) {
			AnalyticsTracker.trackEvent("Analytics", "Disabled in Prefs");
		    com.google.analytics.tracking.android.v.a().c();
		}

		AnalyticsManager.getInstance().setOptOut(disableAnalytics);
		if (!disableAnalytics) {
			AnalyticsTracker.trackEvent("Analytics", "Enabled in Prefs");
		}
		
		// Returning true lets the preference store the new value.
		return true;
	}

}
