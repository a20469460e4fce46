/*
 * Stores drawables by integer key; IconLoadWorker uses the icon index as that key.
 */
package com.mivorio.dev304875.app305576;

import android.graphics.drawable.Drawable;

public interface DrawableCache {
	Drawable getDrawable(int cacheId);
	void putDrawable(int cacheId, Drawable d);
	boolean containsDrawable(int cacheId);
}
