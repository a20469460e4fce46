// Stand-in for the Google Analytics v3 tracker (obfuscated name "bn"): events and screens are
// dropped; nothing is sent.
package com.google.analytics.tracking.android;

public class bn {
	public void a(boolean anonymizeIp) {
	}

	public void b(String appVersion) {
	}

	public void a(String category, String action, String label, Long value) {
	}

	public void c(String screenName) {
	}
}
