/*
 * Keeps the stored enable_analytics value and its checkbox in line with an opt-out change reported
 * through a; setupPreferences registers it with AnalyticsManager.
 */
package com.mivorio.dev304875.app305576;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;

final class PreferenceSyncListener implements
		com.google.analytics.tracking.android.as {

	final SharedPreferences preferences;
	final CheckBoxPreference preference;
	
	PreferenceSyncListener(SharedPreferences prefs, CheckBoxPreference prefToToggle) {
		this.preferences = prefs;
		this.preference = prefToToggle;
	}

	@Override
	public final void a(boolean isOptedOut) {
		boolean analyticsEnabled = !isOptedOut;
		SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.putBoolean("enable_analytics", analyticsEnabled);
        prefsEditor.commit();
        
        // commit runs before this, so the stored value is already written when the checkbox
        // changes.
        preference.setChecked(analyticsEnabled);
	}
}
