/*
 * Implements AdSlot with no behaviour: it is never ready, show returns false and destroy does
 * nothing.
 */
package com.mivorio.dev304875.app305576;

import android.app.Activity;

public final class NoOpPopupAd extends AdSlot {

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
