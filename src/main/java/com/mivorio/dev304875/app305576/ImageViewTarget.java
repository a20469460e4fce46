/*
 * Puts a drawable into an ImageView only while the view still carries the matching request id as
 * its Integer tag, so a view since given another id ignores stale results. The view is held
 * softly.
 */
package com.mivorio.dev304875.app305576;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class ImageViewTarget implements DrawableCallback {

	private final SoftReference viewRef;
	private final int requestId;

	public ImageViewTarget(ImageView view, int id) {
		viewRef = new SoftReference(view);
		requestId = id;
	}

	@Override
	public final void onLoaded(final Drawable d) {
		final ImageView imageView = (ImageView) viewRef.get();
		if (imageView != null) {
			final Object loadedTag = imageView.getTag();
			if (loadedTag != null && loadedTag instanceof Integer) {
				final Integer tagAsInteger = (Integer) loadedTag;
				if (tagAsInteger.intValue() == requestId) {
					// Clearing the tag makes any later delivery for the same id do nothing: a view
					// tagged 7 takes one result for 7 and ignores the rest.
					imageView.setTag(null);
					imageView.setImageDrawable(d);
				}
			}
		}
	}
}
