package com.mivorio.dev304875.app305576;

import android.app.Activity;

/**
 * One ad network's slot, as AdProvider picks it.
 */
public abstract class AdSlot {
	public boolean isBanner;

	protected abstract boolean isReady();

	protected abstract boolean show(Activity activity);

	protected abstract void destroy();
}
