/*
 * Drains IconLoader's request queue in a loop. Each request is answered from the cache when
 * possible; otherwise its drawable is read from the icon TypedArray, cached and posted back
 * through the loader's handler. A request whose context, array or drawable is unavailable, or
 * whose index is out of range, gets no callback at all.
 */
package com.mivorio.dev304875.app305576;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class IconLoadWorker implements Runnable {
	final IconLoader loader;
	
	IconLoadWorker(IconLoader ldr) {
		this.loader = ldr;
	}

	@Override
	public final void run() {
		synchronized(this) {
			while (loader.queue.size() > 0) {
				// remove(0) takes requests in the order they were queued.
				IconRequest req = (IconRequest)loader.queue.remove(0);
				if (req == null) {
					continue;
				}
				
				// Both checks are needed: LruDrawableCache can report an entry as present yet
				// return null from getDrawable once its context is gone.
				if (loader.cache.containsDrawable(req.iconIndex)
						&& loader.cache.getDrawable(req.iconIndex) != null) {
					// send results back to main queue
					loader.handler.post(new IconDeliverCached(this, req));
					continue;
				}
				
				Context ctx = null;
				if (loader.contextRef != null) {
					ctx = (Context)loader.contextRef.get();
				}
				
				TypedArray array = null;
				if (loader.typedArrayRef != null) {
					array = (TypedArray)loader.typedArrayRef.get();
				}
				
				// The TypedArray is held weakly, so if it was collected it is obtained again from
				// the live context before the request is given up.
				if (array == null && ctx != null) {
					loader.reloadIcons(ctx.getResources());
					if (loader.typedArrayRef != null) {
						array = (TypedArray)loader.typedArrayRef.get();
					}
				}
				
				// The index must be at least 0, below 0x00FFFFFF and below the array length; with
				// 20 icons, index 19 loads and index 20 is dropped.
				if (ctx != null && array != null && req != null
						&& req.iconIndex >= 0 && req.iconIndex < 0x00FFFFFF
						&& req.iconIndex < array.length()) {
					
					Drawable drawable = null;
					// A missing resource is treated like a null drawable, so the request is
					// dropped with no callback.
					try {
						drawable = array.getDrawable(req.iconIndex);
					} catch (Resources.NotFoundException e) {
						drawable = null;
					}
					
					if (drawable != null) {
						// put drawable into cache for future calls
						loader.cache.putDrawable(req.iconIndex, drawable);
						
						// send results back to main queue
						loader.handler.post(new IconDeliverResult(this, req, drawable));
					}
				}
			}
		}
	}
}
