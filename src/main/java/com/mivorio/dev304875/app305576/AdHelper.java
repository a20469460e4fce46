package com.mivorio.dev304875.app305576;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Lifecycle hooks that every screen calls for its ads. Ads come from AdProvider, whose only
 * network never fills, so nothing is shown.
 */
final class AdHelper {

	private AdHelper() {
	}

	static void onCreate(Activity activity) {
	}

	static void onStart(Activity activity) {
	}

	static void onResume(Activity activity) {
		AdProvider.resumeAds();
	}

	static void onPause(Activity activity) {
		AdProvider.pauseAds();
	}

	static void onBackPressed(Activity activity) {
		AdProvider.clearAllAds();
	}

	static void onDestroy(Activity activity) {
		AdProvider.destroyAds();
	}

	static void pause() {
		AdProvider.pauseAds();
	}

	static void restart() {
		AdProvider.resumeAds();
	}

	static void stop() {
		AdProvider.clearAllAds();
	}

	/**
	 * Shows the selected ad in the container when a position is given and the ad is ready.
	 */
	static void setupAds(Activity activity, LinearLayout container, AdPosition position, boolean interstitial) {
		if (container == null || position == AdPosition.NONE) {
			return;
		}
		AdSlot ad = AdProvider.selectAd();
		if (ad != null && ad.isReady()) {
			ad.show(activity);
		}
	}
}
