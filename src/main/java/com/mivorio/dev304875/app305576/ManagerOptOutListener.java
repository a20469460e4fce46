/*
 * Copies an opt-out change reported through a into the enable_analytics preference, using the
 * context saved by AnalyticsManager.start; opted out stores false, and a null appContext makes it
 * do nothing.
 */
package com.mivorio.dev304875.app305576;

final class ManagerOptOutListener implements
		com.google.analytics.tracking.android.as {

	final AnalyticsManager manager;
	
	ManagerOptOutListener(AnalyticsManager m) {
		this.manager = m;
	}
	
	@Override
	public final void a(final boolean isOptedOut) {
		boolean analyticsEnabled = !isOptedOut;
		AnalyticsTracker.setAnalyticsEnabled(manager.appContext, analyticsEnabled);
	}

}
