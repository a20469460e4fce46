// Stand-in for the Google Analytics v3 tracker factory (obfuscated name "ap"): no network; it hands
// out trackers and remembers the opt-out flag, telling the registered listener.
package com.google.analytics.tracking.android;

import android.content.Context;

public class ap {
	private static ap instance;
	private as listener;

	public static synchronized ap a(Context ctx) {
		if (instance == null) {
			instance = new ap();
		}
		return instance;
	}

	public bn a(String trackingId) {
		return new bn();
	}

	public void a(as optOutListener) {
		listener = optOutListener;
	}

	public void b(boolean optOut) {
		if (listener != null) {
			listener.a(optOut);
		}
	}
}
