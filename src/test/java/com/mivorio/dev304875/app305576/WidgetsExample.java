/*
 * Builds one screen inside a bare Activity: the zoomable image and a web view as the two pages of
 * a WebViewPager, and a ScrollingTextView inside a SlidingPanel. It then drives them with touch
 * events and prints what it reads back instead of asserting anything. touch and swipe share the
 * time field, which advances 50 ms per event, so the double tap and the drags arrive evenly
 * spaced.
 */
package com.mivorio.dev304875.app305576;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The widgets' example (not a test of the default run), started like AppHost with -Dtest=WidgetsExample:
 * it puts the widgets that no screen uses on one screen, double-taps and drags the image in the pager,
 * and calls NetUtils on the local URL of the README, printing what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsExample {
	/**
	 * Event clock shared by every touch this example sends.
	 */
	private long time = SystemClock.uptimeMillis();

	private void touch(View view, int action, float x) {
		time += 50;
		// Single pointer at height 150; only x varies.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, 150, 0));
	}

	private void swipe(WebViewPager pager, float from, float to) {
		touch(pager, MotionEvent.ACTION_DOWN, from);
		// Ten evenly spaced moves: from 250 to 50 they land at 230, 210 and so on down to 50.
		for (int step = 1; step <= 10; step++) {
			touch(pager, MotionEvent.ACTION_MOVE, from + (to - from) * step / 10);
		}
		touch(pager, MotionEvent.ACTION_UP, to);
		// Idle so the pager settles on a page before it is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void run() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final ImageViewTouchViewPager image = new ImageViewTouchViewPager(activity, null);
		image.setImageBitmap(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
		final ExtendedWebView page = new ExtendedWebView(activity, null);
		page.loadUrl("file:///android_asset/Website177871/index.html");
		WebViewPager pager = new WebViewPager(activity, null);
		// Two pages: the zoomable image first, the web view second.
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = position == 0 ? image : page;
				container.addView(view);
				return view;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});
		ScrollingTextView title = new ScrollingTextView(activity);
		title.setText("Widgets: a zoomable image, then a web page");
		SlidingPanel panel = new SlidingPanel(activity, null);
		panel.addView(title);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(panel);
		root.addView(pager, new LinearLayout.LayoutParams(300, 300));
		activity.setContentView(root);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("title: " + title.getText() + " (focused: " + title.isFocused() + ")");

		// Two down/up pairs at the centre, 50 ms apart, make the double tap.
		for (int tap = 0; tap < 2; tap++) {
			touch(image, MotionEvent.ACTION_DOWN, 150);
			touch(image, MotionEvent.ACTION_UP, 150);
		}
		System.out.println("double-tap: image zoom " + image.getScale());
		swipe(pager, 250, 50);
		System.out.println("drag left: image left edge at " + image.getBitmapRect().left + ", pager on page " + pager.getCurrentItem());
		// The first swipe may only pan the zoomed image, so swipes are repeated, at most five
		// times, until the pager leaves page 0.
		for (int drag = 0; drag < 5 && pager.getCurrentItem() == 0; drag++) {
			swipe(pager, 250, 50);
		}
		System.out.println("drag left at the image's edge: pager on page " + pager.getCurrentItem() + ", showing " + page.getUrl());

		String base = "http://127.0.0.1:18080/radio44658/jazz.pls";
		System.out.println("NetUtils.resolveUrl(\"talk.mp3\", " + base + "): " + NetUtils.resolveUrl("talk.mp3", base));
		// The printed result depends on whether anything answers on that local port when the
		// example runs.
		System.out.println("NetUtils.isUrlReachable(" + base + "): " + NetUtils.isUrlReachable(base));
	}
}
