package com.mivorio.dev304875.app305576;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Placeholder item with layout id 0 and minimum height 0. It is always disabled and unavailable,
 * never binds or selects, and createView returns null.
 */
public final class NullDashboardItem extends DashboardItem {

	public NullDashboardItem() {
		super();
	}
	
	@Override
	protected final int getLayoutId() {
		return 0;
	}

	@Override
	protected final int getMinHeight() {
		return 0;
	}

	@Override
	protected final boolean isEnabled() {
		return false;
	}

	@Override
	public final boolean isAvailable(Activity activity) {
		return false;
	}

	@Override
	public final boolean bindView(Activity activity, ViewGroup view, AdPosition position) {
		return false;
	}

	@Override
	protected final boolean isSelected(View v) {
		return false;
	}

	@Override
	public final View createView(LayoutInflater inflater) {
		return null;
	}

}
