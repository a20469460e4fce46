package com.mivorio.dev304875.app305576;

import android.app.Activity;

/**
 * Stand-in for the ad network's slot: no ad SDK is linked, so it never fills and never shows.
 */
public final class AdMobAd extends AdSlot {
	final String adUnitId;

	AdMobAd(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	@Override
	protected boolean isReady() {
		return false;
	}

	@Override
	protected boolean show(Activity activity) {
		return false;
	}

	@Override
	protected void destroy() {
	}
}
