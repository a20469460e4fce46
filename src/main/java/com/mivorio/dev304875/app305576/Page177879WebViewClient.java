/*
 * Ties the website's spinner to page loads: a start sets showProgressOnMenu and shows progress, a
 * finish clears both.
 */
package com.mivorio.dev304875.app305576;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class Page177879WebViewClient extends WebViewClient {
	final Website177879 website;

	Page177879WebViewClient(Website177879 website) {
		this.website = website;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// The flag shows the spinner again when the menu is created later.
		website.showProgressOnMenu = true;
		website.showProgress();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// Cleared first so a later menu build doesn't bring the spinner back.
		website.showProgressOnMenu = false;
		website.hideProgress();
	}
}
