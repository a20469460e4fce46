package com.mivorio.dev304875.app305576;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * The Settings screen opened from the common menu.
 */
public class AppPreferencesActivity extends SherlockPreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticsTracker.setupPreferences(this);
	}
}
