package com.mivorio.dev304875.app305576;

import android.content.pm.ResolveInfo;

/**
 * An activity of the chooser with its weight from the history. Higher weights sort first.
 */
final class ScoredApp implements Comparable<ScoredApp> {
	final ResolveInfo activity;
	float weight;

	ScoredApp(ActivityChooserModel model, ResolveInfo activity) {
		this.activity = activity;
	}

	@Override
	public int compareTo(ScoredApp another) {
		return Float.compare(another.weight, weight);
	}
}
