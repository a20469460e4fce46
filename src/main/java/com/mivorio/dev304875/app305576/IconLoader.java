/*
 * Owns the state IconLoadWorker reads: the request queue, the drawable cache, a handler for
 * delivering results, and weak references to the context and to the TypedArray of
 * R.array.activity_icons. The constructor calls getResources on ctx at once, so ctx must not be
 * null. thread is built around worker but is not started here.
 */
package com.mivorio.dev304875.app305576;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class IconLoader {
	
    /**
     * new Handler() binds to the looper of the constructing thread, so results are delivered on
     * that thread, and the loader must be built on a thread that has one.
     */
    final Handler handler = new Handler();
    final IconLoadWorker worker = new IconLoadWorker(this);
    final DrawableCache cache;
    final ArrayList queue;
    WeakReference contextRef = null;
    WeakReference typedArrayRef = null;
    
    private int iconArrayId = 0;
	
	Thread thread = new Thread(worker);
	
	IconLoader(DrawableCache cache, Context ctx) {
		this.cache = cache;
		this.queue = new ArrayList();
        iconArrayId = R.array.activity_icons;
		contextRef = new WeakReference(ctx);
		Resources res = ctx.getResources();
		if (res != null) {
			TypedArray array = res.obtainTypedArray(iconArrayId);
			typedArrayRef = new WeakReference(array);
		}
	}
	
	public final void recycleIcons() {
		if (typedArrayRef != null) {
    		TypedArray array = (TypedArray)typedArrayRef.get();
    		if (array != null) {
    			array.recycle();
    		}
    	}
    }
	
	public final void reloadIcons(Resources res) {
		// Releases the current array, if still reachable, before a new one replaces it.
		recycleIcons();
		
		if (res != null) {
			TypedArray array = res.obtainTypedArray(iconArrayId);
			typedArrayRef = new WeakReference(array);
		}
	}
}
