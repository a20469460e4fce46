/*
 * Passes each download the web view starts to another app as an ACTION_VIEW intent on the raw URL;
 * user agent, disposition, MIME type and length are not used.
 */
package com.mivorio.dev304875.app305576;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * Hands a download to an outside viewer.
 */
final class Page177879DownloadListener implements DownloadListener {
	final Website177879 website;

	Page177879DownloadListener(Website177879 website) {
		this.website = website;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
								long contentLength) {
		try {
			website.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			// No viewer for this download.
		}
	}
}
