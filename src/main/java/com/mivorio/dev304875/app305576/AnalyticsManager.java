/*
 * Wraps one shared analytics object and tracker, which AnalyticsManagerHolder creates once and
 * getInstance returns. start fills analytics and gaTracker, and only when it gets a non-null
 * context while the static enabled flag is set. Until then, every other method does nothing. The
 * first start that produces a tracker also registers ManagerOptOutListener and installs a new
 * default uncaught-exception handler, whose constructor receives the tracker, the context and the
 * handler that was in place before.
 */
package com.mivorio.dev304875.app305576;

import android.content.Context;

public final class AnalyticsManager {

	private static boolean enabled = false;
	
	Context appContext = null;
	private com.google.analytics.tracking.android.ap analytics;
	private com.google.analytics.tracking.android.bn gaTracker;
	
	AnalyticsManager() {
		super();
	}
	
	public static AnalyticsManager getInstance() {
		return AnalyticsManagerHolder.instance;
	}
	
	public final void start(final Context ctx) {
		boolean firstStart = false;
		
		// firstStart stays true until a call both has a context and finds enabled set, because
		// only that call assigns appContext.
		if (appContext == null) {
			firstStart = true;
		}
		
		if (ctx != null && enabled) {
			appContext = ctx.getApplicationContext();
			analytics = com.google.analytics.tracking.android.ap.a(ctx);
			gaTracker = analytics.a("UA-00000000-0");
			gaTracker.a(true);
			gaTracker.b("4.0.9");
		}
    	
    	// Requiring gaTracker as well keeps the listener and exception handler from being set up
    	// on a call that created no tracker.
    	if (firstStart && gaTracker != null) {
    		setOptOutListener(new ManagerOptOutListener(this));
    		com.google.analytics.tracking.android.v.a().a(300);
	        // Provide unhandled exceptions reports.
	        Thread.setDefaultUncaughtExceptionHandler(new com.google.analytics.tracking.android.s(gaTracker, com.google.analytics.tracking.android.v.a(), Thread.getDefaultUncaughtExceptionHandler(), appContext));
    	}
	}
	
	/**
	 * Does nothing before start has created analytics, so a listener passed earlier is not kept.
	 */
	public final void setOptOutListener(com.google.analytics.tracking.android.as listener) {
		if (analytics != null) {
			analytics.a(listener);
		}
	}

	public final void trackScreen(String screenName) {
		setScreenName(screenName);
	}

	public final void trackEvent(final String category, final String action, String label, final Long value) {
		if (gaTracker != null && enabled) {
			// A null label is replaced by the package name, so events sent here always carry a
			// label.
			if (label == null) {
				label = "com.mivorio.dev304875.app305576";
			}
			gaTracker.a(category, action, label, value);
		}
	}

	public final void setOptOut(boolean optOut) {
		if (analytics != null) {
			analytics.b(optOut);
		}
	}
	
	public final void trackPing() {
		// Sends an event with empty category, action and label and a value of 0; like trackEvent,
		// it does nothing until start has made a tracker.
		trackEvent("", "", "", Long.valueOf(0L));
	}
	
	public final void setScreenName(String screenName) {
		if (gaTracker != null && enabled) {
			gaTracker.c(screenName);
		}
	}
}
