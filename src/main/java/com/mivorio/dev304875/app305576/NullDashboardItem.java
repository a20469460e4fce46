package com.mivorio.dev304875.app305576;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Placeholder item with width 0 and height 0. It is never configured or prepared, never shows or
 * binds, and createView returns null.
 */
public final class NullDashboardItem extends DashboardItem {

	public NullDashboardItem() {
		super();
	}
	
	@Override
	protected final int getAdWidth() {
		return 0;
	}

	@Override
	protected final int getAdHeight() {
		return 0;
	}

	@Override
	protected final boolean isConfigured() {
		return false;
	}

	@Override
	public final boolean prepare(Activity activity) {
		return false;
	}

	@Override
	public final boolean show(Activity activity, ViewGroup view, AdPosition position) {
		return false;
	}

	@Override
	protected final boolean bindView(View v) {
		return false;
	}

	@Override
	public final View createView(LayoutInflater inflater) {
		return null;
	}

}
