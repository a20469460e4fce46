/*
 * Runs on the loader's handler to pass a newly loaded drawable to the request's target; it carries
 * the drawable itself, so a cache eviction in between cannot lose it.
 */
package com.mivorio.dev304875.app305576;

import android.graphics.drawable.Drawable;

final class IconDeliverResult implements Runnable {
	final IconLoadWorker worker;
	final Drawable drawable;
	final IconRequest request;

	IconDeliverResult(IconLoadWorker worker, IconRequest req, Drawable d) {
		this.worker = worker;
		this.request = req;
		this.drawable = d;
	}

	@Override
	public final void run() {
		if (request.target != null) {
			request.target.onLoaded(drawable);
		}
	}
}
