/*
 * Receives a loaded drawable, called from the runnables posted to IconLoader's handler.
 */
package com.mivorio.dev304875.app305576;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {
	void onLoaded(Drawable d);
}
