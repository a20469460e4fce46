/*
 * Unit tests for the touch widgets and URL helpers, each built directly on the application context
 * without an Activity. event builds multi-pointer touch events on a shared clock, and touch feeds
 * them straight to a view's onTouchEvent. image gives a 300 by 300 bitmap in a view laid out at
 * the same size, so the image starts out exactly fitting. The tests trace pinch and double-tap
 * zoom, how WebViewPager decides whether a child can still scroll, an attribute read by
 * SlidingPanel, and NetUtils URL resolution.
 */
package com.mivorio.dev304875.app305576;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private long time = SystemClock.uptimeMillis();

	// One touch event with the given pointers (x0, y0, x1, y1, ...), 50 ms after the last.
	private MotionEvent event(int action, float... xy) {
		// Coordinate pairs become pointers with ids 0 to n-1, and an odd trailing value is
		// ignored.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
		}
		time += 50;
		// Pointer count n, precision 1 on both axes, and the touchscreen as source.
		return MotionEvent.obtain(time, time, action, n, props, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	private void touch(ImageViewTouch view, int action, float... xy) {
		view.onTouchEvent(event(action, xy));
	}

	private void doubleTap(ImageViewTouch view) {
		touch(view, MotionEvent.ACTION_DOWN, 150, 150);
		touch(view, MotionEvent.ACTION_UP, 150, 150);
		touch(view, MotionEvent.ACTION_DOWN, 150, 150);
		touch(view, MotionEvent.ACTION_UP, 150, 150);
	}

	private ImageViewTouchViewPager image() {
		ImageViewTouchViewPager view = new ImageViewTouchViewPager(context, null);
		view.setImageBitmap(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
		// Laying the view out at the bitmap's size is what makes the scale and edge numbers below
		// exact.
		view.layout(0, 0, 300, 300);
		return view;
	}

	@Test
	public void pinchZoomsUpToMaxZoom() {
		ImageViewTouch view = image();
		touch(view, MotionEvent.ACTION_DOWN, 50, 150);
		// The second finger joins as pointer index 1, shifted into the action's index bits.
		touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 150, 250, 150);
		touch(view, MotionEvent.ACTION_MOVE, 30, 150, 270, 150);
		touch(view, MotionEvent.ACTION_MOVE, 0, 150, 300, 150);
		// The expected 1.25 is the span at the last move (300) over the span at the first move
		// (240), not over the 200 at pointer-down.
		assertEquals(300F / 240F, view.getScale(), 0.01F);
		// A 6300 px spread would give far more, but the scale stops at 4, the max zoom.
		touch(view, MotionEvent.ACTION_MOVE, -3000, 150, 3300, 150);
		assertEquals(4F, view.getScale(), 0.01F);
		assertEquals(4F, view.getMaxZoom(), 0.01F);
	}

	@Test
	public void legacyDetectorReportsSpanRatio() {
		PanTouchHandler handler = new PanTouchHandler(context);
		float[] seen = new float[1];
		handler.listener = (factor, x, y) -> { seen[0] = factor; return true; };
		handler.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 150));
		// 261 is ACTION_POINTER_DOWN (5) with pointer index 1 in the index bits (1 << 8), the same
		// action the pinch test builds.
		handler.onTouchEvent(event(261, 100, 150, 200, 150));
		assertTrue(handler.isInProgress());
		handler.onTouchEvent(event(MotionEvent.ACTION_MOVE, 50, 150, 250, 150));
		// The span grows from 100 (x 100 to 200) to 200 (x 50 to 250), so the factor is 2.
		assertEquals(2F, seen[0], 0.01F);
	}

	@Test
	public void doubleTapStepsAndPagerFlipsOnlyAtImageEdge() {
		ImageViewTouchViewPager view = image();
		WebViewPager pager = new WebViewPager(context, null);
		// At scale 1 the image fits the view and cannot pan, so canScroll reports false.
		assertFalse(pager.canScroll(view, true, 10, 0, 0));
		doubleTap(view);
		// One double tap takes the scale from 1 to 1 + 4/3, about 2.33; the next one reaches the
		// maximum of 4.
		assertEquals(1F + 4F / 3F, view.getScale(), 0.01F);
		assertTrue(pager.canScroll(view, true, 10, 0, 0));
		assertTrue(pager.canScroll(view, true, -10, 0, 0));
		// A drag to the right pans the image until its left edge, where the pager may flip back.
		touch(view, MotionEvent.ACTION_DOWN, 100, 150);
		touch(view, MotionEvent.ACTION_MOVE, 200, 150);
		touch(view, MotionEvent.ACTION_MOVE, 400, 150);
		touch(view, MotionEvent.ACTION_UP, 400, 150);
		// The pan stops at the left edge, 0, however far the finger goes.
		assertEquals(0F, view.getBitmapRect().left, 0.01F);
		// At that edge only the -10 direction can still pan the image.
		assertFalse(pager.canScroll(view, true, 10, 0, 0));
		assertTrue(pager.canScroll(view, true, -10, 0, 0));
		// Moves the clock well past the drag, so the next two taps are read as a fresh double tap.
		time += 500;
		doubleTap(view);
		assertEquals(4F, view.getScale(), 0.01F);
	}

	// Robolectric lays out no page: this one is 900 px wide in a 300 px view, scrolled to its left edge.
	static final class WidePage extends ExtendedWebView {
		WidePage(Context context) {
			super(context, null);
		}

		@Override
		protected int computeHorizontalScrollRange() {
			return 900;
		}

		@Override
		protected int computeHorizontalScrollExtent() {
			return 300;
		}
	}

	@Test
	public void webViewPagerDefersToScrollablePage() {
		WidePage page = new WidePage(context);
		WebViewPager pager = new WebViewPager(context, null);
		// With 900 px of content, 300 shown and the offset at 0, only the -10 direction leaves
		// room to scroll.
		assertTrue(pager.canScroll(page, true, -10, 0, 0));
		assertFalse(pager.canScroll(page, true, 10, 0, 0));
	}

	@Test
	public void slidingPanelReadsDuration() {
		SlidingPanel panel = new SlidingPanel(context, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.animationDuration, "500").build());
		// The string "500" from the attribute set must end up in the private field as an int.
		assertEquals(500, (int) ReflectionHelpers.getField(panel, "animationDuration"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void resolveUrlKeepsAbsoluteAndResolvesRelative() {
		String base = "http://127.0.0.1:18080/radio/list.pls";
		// Absolute URLs come back unchanged, an upper-case scheme included.
		assertEquals("https://127.0.0.1/a.mp3", NetUtils.resolveUrl("https://127.0.0.1/a.mp3", base));
		assertEquals("RTSP://127.0.0.1/s", NetUtils.resolveUrl("RTSP://127.0.0.1/s", base));
		// A relative name replaces the last path segment of the base.
		assertEquals("http://127.0.0.1:18080/radio/b.mp3", NetUtils.resolveUrl("b.mp3", base));
		assertFalse(NetUtils.isUrlReachable("b.mp3")); // a relative path is not reachable
	}
}
