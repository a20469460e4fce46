// Stand-in for the Google Analytics v3 opt-out listener interface (obfuscated name "as").
package com.google.analytics.tracking.android;

public interface as {
	void a(boolean optedOut);
}
