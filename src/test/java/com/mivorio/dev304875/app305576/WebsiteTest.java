/*
 * Tests the site screens that show bundled HTML pages in a WebView. open starts a screen, with an
 * optional page path in the navigation extra, and idles the looper; web reads what Robolectric's
 * WebView shadow recorded. The tests cover each site's start page, how the extra maps under the
 * site's asset folder, the refresh item and its spinner, back-key history, the download hand-off
 * and restoring the page from saved state.
 */
package com.mivorio.dev304875.app305576;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.actionbarsherlock.internal.view.menu.MenuWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebsiteTest {
	/**
	 * Intent extra holding a page path relative to the site's asset folder.
	 */
	private static final String EXTRA = "com.mivorio.dev304875.app305576.NAVIGATION_PAGE";

	private static <T extends Activity> T open(Class<T> cls, String page) {
		Intent intent = new Intent();
		// Leaving the extra out makes the screen load its default index page.
		if (page != null) {
			intent.putExtra(EXTRA, page);
		}
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static ShadowWebView web(Activity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.webView1));
	}

	@Test
	public void eachSiteLoadsItsShippedStartPage() throws Exception {
		Class<?>[] sites = {Website177871.class, Website177878.class, Website177879.class, Website177884.class};
		for (Class<?> cls : sites) {
			@SuppressWarnings("unchecked")
			Activity activity = open((Class<Activity>) cls, null);
			String name = cls.getSimpleName();
			// Each site's pages live in an asset folder named after its class.
			assertEquals("file:///android_asset/" + name + "/index.html", web(activity).getLastLoadedUrl());
			// Opening fails if the asset is missing, and the first byte must be above zero, so an
			// empty file fails as well.
			assertTrue(activity.getAssets().open(name + "/index.html").read() > 0);
		}
	}

	@Test
	public void navigationPageLoadsUnderTheSiteUnlessItClimbsOut() {
		assertEquals("file:///android_asset/Website177878/news/a.html",
				web(open(Website177878.class, "/news/a.html")).getLastLoadedUrl());
		// /news/../../secret.html normalises to a path above the site folder, so the screen must
		// fall back to index.html instead of loading it.
		assertEquals("file:///android_asset/Website177878/index.html",
				web(open(Website177878.class, "/news/../../secret.html")).getLastLoadedUrl());
	}

	@Test
	public void refreshReloadsAndThePageClientTogglesTheSpinner() {
		Website177879 activity = open(Website177879.class, null);
		WebView webView = activity.webView;
		MenuWrapper menu = new MenuWrapper(new RoboMenu(activity));
		// The menu is created first so that the refresh item exists for the spinner checks.
		activity.onCreateOptionsMenu(menu);
		assertTrue(activity.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.refresh))));
		assertEquals(1, shadowOf(webView).getReloadInvocations());

		// The client's callbacks are called by hand: starting a page must set showProgressOnMenu
		// and give the refresh item an action view, and finishing must clear both.
		shadowOf(webView).getWebViewClient().onPageStarted(webView, webView.getUrl(), null);
		assertTrue(activity.showProgressOnMenu);
		assertNotNull(menu.findItem(R.id.refresh).getActionView());
		shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
		assertFalse(activity.showProgressOnMenu);
		assertNull(menu.findItem(R.id.refresh).getActionView());
	}

	@Test
	public void backWalksHistoryWhileThereIsSome() {
		Website177884 activity = open(Website177884.class, null);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Two entries: one back press reaches index.html, after which no history is left.
		web(activity).pushEntryToHistory("file:///android_asset/Website177884/index.html");
		web(activity).pushEntryToHistory("file:///android_asset/Website177884/b.html");
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("file:///android_asset/Website177884/index.html", activity.webView.getUrl());
		// With nothing left to go back to, this press must not call goBack, so the count stays at
		// one.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, web(activity).getGoBackInvocations());
	}

	@Test
	public void downloadGoesToAViewer() {
		Website177871 activity = open(Website177871.class, null);
		// The listener must start a view intent for the download URL; the MIME type is not
		// checked.
		new Page177871DownloadListener(activity).onDownloadStart("http://127.0.0.1:18080/f.pdf", "", "", "application/pdf", 1);
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("http://127.0.0.1:18080/f.pdf", viewer.getDataString());
	}

	@Test
	public void savedStateKeepsThePage() {
		ActivityController<Website177871> first = Robolectric.buildActivity(Website177871.class,
				new Intent().putExtra(EXTRA, "/b.html")).setup();
		// Robolectric's WebView keeps a history only of pages reported as loaded.
		shadowOf(first.get().webView).pushEntryToHistory(first.get().webView.getUrl());
		Bundle state = new Bundle();
		// Saves the WebView's state; the second screen receives it in setup and must end on b.html
		// rather than the index page.
		first.saveInstanceState(state);
		Website177871 second = Robolectric.buildActivity(Website177871.class).setup(state).get();
		assertEquals("file:///android_asset/Website177871/b.html", second.webView.getUrl());
	}
}
