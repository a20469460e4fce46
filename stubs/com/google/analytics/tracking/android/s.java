// Stand-in for the Google Analytics v3 crash reporter (obfuscated name "s"): it reports nothing and
// hands every uncaught exception on to the previous handler.
package com.google.analytics.tracking.android;

import android.content.Context;

public class s implements Thread.UncaughtExceptionHandler {
	private final Thread.UncaughtExceptionHandler previous;

	public s(bn tracker, v dispatcher, Thread.UncaughtExceptionHandler previous, Context ctx) {
		this.previous = previous;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable error) {
		if (previous != null) {
			previous.uncaughtException(thread, error);
		}
	}
}
