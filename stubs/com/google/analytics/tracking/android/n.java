// Stand-in for the Google Analytics v3 activity tracker (obfuscated name "n"): no network, it only
// keeps the calls the app makes compiling and running.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class n {
	private static final n INSTANCE = new n();
	private static final bn TRACKER = new bn();

	public static n a() {
		return INSTANCE;
	}

	public static bn b() {
		return TRACKER;
	}

	public void a(Context ctx) {
	}

	public void a(Activity activity) {
	}

	public void b(Activity activity) {
	}
}
