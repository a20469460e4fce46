/*
 * Implements DashboardItem with no behaviour: it reports itself unconfigured, yields no view and
 * zero size, and every boolean method returns false.
 */
package com.mivorio.dev304875.app305576;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpBanner extends DashboardItem {

	@Override
	public View createView(LayoutInflater inflater) {
		return null;
	}

	@Override
	protected boolean isConfigured() {
		return false;
	}

	@Override
	public boolean prepare(Activity activity) {
		return false;
	}

	@Override
	public boolean show(Activity activity, ViewGroup container, AdPosition position) {
		return false;
	}

	@Override
	protected boolean bindView(View view) {
		return false;
	}

	@Override
	protected int getAdWidth() {
		return 0;
	}

	@Override
	protected int getAdHeight() {
		return 0;
	}

}
