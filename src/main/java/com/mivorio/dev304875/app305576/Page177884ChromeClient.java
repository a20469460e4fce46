/*
 * Answers the web view's geolocation and storage-quota prompts for its website: any origin gets
 * location only while geolocationEnabled is set, and a full database gets a larger quota.
 */
package com.mivorio.dev304875.app305576;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

final class Page177884ChromeClient extends WebChromeClient {
	final Website177884 website;

	Page177884ChromeClient(Website177884 website) {
		this.website = website;
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
		if(website.geolocationEnabled) {
			callback.invoke(origin, true, false);
		}
	}

	/**
	 * For example, an estimated 5 MB gives a 10 MB quota.
	 */
	@Override
	public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
										long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
		// Increase database quota to 2x requested
		quotaUpdater.updateQuota(estimatedSize * 2);
	}
}
