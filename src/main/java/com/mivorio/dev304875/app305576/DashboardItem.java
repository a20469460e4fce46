/*
 * Declares what each ad item must supply: whether it is configured, preparing for an activity,
 * showing itself in a container at an AdPosition, and creating and binding its view at its own ad
 * width and height.
 */
package com.mivorio.dev304875.app305576;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * An ad item that can be shown inside a screen's container.
 */
public abstract class DashboardItem {

	public abstract View createView(LayoutInflater inflater);

	protected abstract boolean isConfigured();

	public abstract boolean prepare(Activity activity);

	public abstract boolean show(Activity activity, ViewGroup container, AdPosition position);

	protected abstract boolean bindView(View view);

	protected abstract int getAdWidth();

	protected abstract int getAdHeight();
}
