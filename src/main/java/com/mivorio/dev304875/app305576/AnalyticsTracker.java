/*
 * Fans each analytics call out to up to three paths, chosen by the static flags trackingEnabled,
 * managerEnabled and legacyEnabled. The direct library calls are guarded by trackingEnabled, and
 * the AnalyticsManager singleton is guarded by managerEnabled. The user's choice lives in the
 * default shared preferences under enable_analytics: setAnalyticsEnabled writes it and
 * isAnalyticsEnabled reads it. setupPreferences shows that checkbox and attaches listeners that
 * keep the key, the checkbox and the manager in step.
 */
package com.mivorio.dev304875.app305576;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

public final class AnalyticsTracker {
	
	private static boolean trackingEnabled = true;
	private static boolean managerEnabled = false;
	private static boolean legacyEnabled = false;
	
	static void onActivityStop(Activity a) {
		if (trackingEnabled) {
			com.google.analytics.tracking.android.n.a().b(a);
		}
		if (managerEnabled) {
			AnalyticsManager.getInstance().trackPing();
		}
        if (legacyEnabled) {
        	SentinelMarker marker = SentinelMarkerHolder.marker;
        }
	}
	
	static void onActivityStart(Activity a, String screenName) {
		if (trackingEnabled) {
			com.google.analytics.tracking.android.n.a().a(a);
		}
		if (managerEnabled) {
			AnalyticsManager.getInstance().trackScreen(screenName);
		}
        if (legacyEnabled) {
        	SentinelMarker marker = SentinelMarkerHolder.marker;
        }
	}

	static void initialize(Context ctx) {
		if (trackingEnabled) {
			com.google.analytics.tracking.android.n.a().a(ctx);
		}
		if (managerEnabled) {
			AnalyticsManager.getInstance().start(ctx);
		}
        if (legacyEnabled) {
        	SentinelMarker marker = SentinelMarkerHolder.marker;
        }
	}

	static void setAnalyticsEnabled(Context ctx, boolean enabled) {
		if (ctx != null) {
			// A null ctx or missing preferences leaves the stored value unchanged.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("enable_analytics", enabled);
		        // commit writes at once, and its boolean result is ignored here.
		        editor.commit();
			}
		}
	}
	
	static void setupPreferences(SherlockPreferenceActivity activity) {
		// The checkbox is added when any flag is on; for the listeners, managerEnabled wins over
		// legacyEnabled because of the else-if below.
		if (isTrackingEnabled()) {
			activity.addPreferencesFromResource(R.xml.analytics_prefs);
			
			CheckBoxPreference prefToToggle = (CheckBoxPreference)activity.findPreference("enable_analytics");
			if (prefToToggle != null) {
	        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
	        	if (prefs != null) {
	        		// This listener writes the key and ticks the checkbox when the manager reports
	        		// an opt-out change; it is registered only in the manager branch.
	        		PreferenceSyncListener listener = new PreferenceSyncListener(prefs, prefToToggle);
	        		
	        		if (managerEnabled) {
	        			AnalyticsManager.getInstance().setOptOutListener(listener);
	        			prefToToggle.setOnPreferenceChangeListener(new AnalyticsToggleListener());
	        		} else if (legacyEnabled) {
	        			SentinelMarker marker = SentinelMarkerHolder.marker;
	        			prefToToggle.setOnPreferenceChangeListener(new LegacyToggleListener());
	        		}
	        	}
	        }
		}
	}
	
	static void setLegacyScreenName(String screenName) {
		if (trackingEnabled) {
			com.google.analytics.tracking.android.n.a();
			com.google.analytics.tracking.android.n.b().c(screenName);
		}
	}
	
	/**
	 * Goes to the direct tracker with a null label and to the manager, where
	 * AnalyticsManager.trackEvent replaces that null with the package name.
	 */
	static void trackEvent(String category, String action) {
		trackEventWithLabel(category, action, null);
		trackLegacyEvent(category, action, null);
		resetLegacyTracker();
	}
	
	static void trackEventWithLabel(String category, String action, String label) {
		if (trackingEnabled) {
			com.google.analytics.tracking.android.n.a();
			com.google.analytics.tracking.android.n.b().a(category, action, label, null);
		}
	}
	
	static boolean isTrackingEnabled() {
		boolean retVal = false;
		if (trackingEnabled || managerEnabled || legacyEnabled) {
			retVal = true;
		}
		return retVal;
	}
	
	static void flushLegacyTracker() {
		if (legacyEnabled) {
			SentinelMarker marker = SentinelMarkerHolder.marker;
		}
	}
	
	/**
	 * Forwards only to AnalyticsManager.setScreenName, and only while managerEnabled is set.
	 */
	static void trackLegacyScreen(String screenName) {
		if (managerEnabled) {
			AnalyticsManager.getInstance().setScreenName(screenName);
		}
	}
	
	static void trackLegacyEvent(String category, String action, String label) {
		if (managerEnabled) {
			AnalyticsManager.getInstance().trackEvent(category, action, label, null);
		}
	}
	
	static boolean isAnalyticsEnabled(Context ctx) {
		boolean retVal = false;
		if (ctx != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
			if (prefs != null) {
				// Defaults to true when the key was never written, so analytics counts as on until
				// the user unchecks it; a null ctx gives false.
				retVal = prefs.getBoolean("enable_analytics", true);
			}
		}
		return retVal;
	}
	
	static void resetLegacyTracker() {
		if (legacyEnabled) {
			SentinelMarker marker = SentinelMarkerHolder.marker;
		}
	}
	
	/**
	 * Each ad callback becomes an event with category AdMob through trackEvent, so it reaches
	 * every enabled path.
	 */
	static void onAdClicked() {
		trackEvent("AdMob", "Clicked");
	}
	
	static void onAdReceived() {
		trackEvent("AdMob", "Received");
	}
	
	static void onAdFailed() {
		trackEvent("AdMob", "Failed (Nothing Received)");
	}
}
