package com.mivorio.dev304875.app305576;

import android.app.Activity;

/**
 * Start-up hook run at the end of a screen's onCreate. This build has no update or rating
 * service to ask, so it does nothing and calls no network.
 */
final class AppInitializer {

	private AppInitializer() {
	}

	static void start(Activity activity) {
	}
}
