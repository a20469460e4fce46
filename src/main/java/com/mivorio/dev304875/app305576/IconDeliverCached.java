/*
 * Runs on the loader's handler and hands a cached drawable to the request's target; it reads the
 * cache again at run time, so an entry evicted since the worker checked gives no callback.
 */
package com.mivorio.dev304875.app305576;

import android.graphics.drawable.Drawable;

final class IconDeliverCached implements Runnable {
	final IconLoadWorker worker;
	final IconRequest request;
	
	IconDeliverCached(IconLoadWorker worker, IconRequest req) {
		this.worker = worker;
		this.request = req;
	}
	
	@Override
	public final void run() {
		if (request.target != null) {
			Drawable draw = worker.loader.cache.getDrawable(request.iconIndex);
			if (draw != null) {
				request.target.onLoaded(draw);
			}
		}
	}
}
