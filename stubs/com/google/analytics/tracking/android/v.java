// Stand-in for the Google Analytics v3 dispatcher (obfuscated name "v"): there is nothing to
// dispatch, no network.
package com.google.analytics.tracking.android;

public class v {
	private static final v INSTANCE = new v();

	public static v a() {
		return INSTANCE;
	}

	public void a(int dispatchPeriodSeconds) {
	}

	public void c() {
	}
}
