/*
 * Tests the feed pipeline. A local HttpServer serves RSS 2.0, Atom, RDF and a malformed document
 * by path. RssService runs synchronously on a fetch intent, and the stored rows are read back from
 * the feed content provider by channel id. Each test gets a new server and port from the before
 * and after hooks, so the base URL is substituted into the feed text at request time.
 * RssEntryParser's link resolution is also checked directly. The Rss46059 screen is checked for
 * listing entries, opening one, opening a link on a long press, and refreshing.
 */
package com.mivorio.dev304875.app305576;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;

@RunWith(RobolectricTestRunner.class)
public class RssTest {
	/**
	 * The first item has an HTML-escaped description and a thumbnail whose URL holds the BASE
	 * placeholder. The second has a plain description, a +0100 offset and no thumbnail.
	 */
	static final String RSS = "<?xml version=\"1.0\"?><rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>T</title>"
			+ "<item><title>First</title><link>http://127.0.0.1/1</link><description>&lt;p&gt;Hello &lt;b&gt;world&lt;/b&gt;&lt;/p&gt;</description>"
			+ "<pubDate>Tue, 02 Jan 2024 10:00:00 GMT</pubDate><media:thumbnail url=\"BASE/t.png\"/></item>"
			+ "<item><title>Second</title><link>http://127.0.0.1/2</link><description>Two</description><pubDate>Wed, 03 Jan 2024 10:00:00 +0100</pubDate></item>"
			+ "</channel></rss>";
	// 4x4 opaque PNG
	static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGP4z8AARwzEcQCukw/x0F8jngAAAABJRU5ErkJggg==");

	private HttpServer server;
	/**
	 * Set only after the server starts, because the port is unknown until then.
	 */
	String base;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A single root context answers every path: /t.png gets the image bytes, and any other
		// path gets the text from feed(path) with BASE replaced.
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = path.equals("/t.png") ? PNG : feed(path).replace("BASE", base).getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", path.equals("/t.png") ? "image/png" : "text/xml");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * Any other path, such as /rss.xml, falls through to the RSS fixture.
	 */
	static String feed(String path) {
		switch (path) {
		case "/atom.xml":
			// The feed base and the first entry's relative posts/ base combine with the href
			// one.html, and its edit link must be ignored in favour of the alternate one. The
			// second entry has escaped HTML content and a +02:00 offset.
			return "<feed xmlns=\"http://www.w3.org/2005/Atom\" xml:base=\"https://127.0.0.1/blog/feed.xml\"><title>A</title>"
					+ "<entry xml:base=\"posts/\"><title>Atom one</title><link rel=\"alternate\" type=\"text/html\" href=\"one.html\"/>"
					+ "<link rel=\"edit\" href=\"edit/1\"/><summary>S1</summary><updated>2024-01-05T08:30:00Z</updated></entry>"
					+ "<entry><title>Atom two</title><link href=\"https://127.0.0.1/two\"/><content type=\"html\">&lt;i&gt;C2&lt;/i&gt;</content>"
					+ "<published>2024-01-04T08:30:00+02:00</published></entry></feed>";
		case "/rdf.xml":
			return "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns=\"http://purl.org/rss/1.0/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
					+ "<channel><title>R</title></channel><item><title>Rdf one</title><link>http://127.0.0.1/r1</link><description>D1</description>"
					+ "<dc:date>2024-02-01T00:00:00Z</dc:date></item></rdf:RDF>";
		case "/broken.xml":
			// The mismatched closing tag makes this document malformed.
			return "<rss><channel><item><title>Lost</title></itm></channel></rss>";
		default:
			return RSS;
		}
	}

	/**
	 * Builds the intent RssService reads: the channel id, the feed URL and media support switched
	 * on.
	 */
	static Intent fetch(String url, long channel) {
		return new Intent().putExtra("CHANNEL_ID", channel).putExtra("URL", url).putExtra("MEDIA_SUPPORT", true);
	}

	static void run(Intent intent) {
		// Each run builds a new service, handles the intent on the test thread, then idles the
		// looper so toasts and posted UI work complete.
		IntentServiceController<RssService> service = Robolectric.buildIntentService(RssService.class, intent).create();
		System.gc(); // the service keeps its error handler through a collection
		service.handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Cursor rows(long channel) {
		Context context = RuntimeEnvironment.getApplication();
		// Selects one channel's rows. The caller must close the cursor.
		return context.getContentResolver().query(FeedContract.CONTENT_URI, null, "channel_id=?", new String[] { "" + channel }, null);
	}

	static String col(Cursor c, String name) {
		return c.getString(c.getColumnIndexOrThrow(name));
	}

	@Test
	public void rss20FeedFillsTheProviderWithDatesSummariesAndAThumbnail() throws Exception {
		run(fetch(base + "/rss.xml", 7));
		run(fetch(base + "/rss.xml", 7)); // a refresh updates the rows, no duplicates
		Cursor c = rows(7);
		assertEquals(2, c.getCount());
		c.moveToFirst(); // newest first
		assertEquals("Second", col(c, "title"));
		// The +0100 offset is converted to UTC, so 10:00 is stored as 09:00, in yyyy-MM-dd
		// HH:mm:ss form.
		assertEquals("2024-01-03 09:00:00", col(c, "pubdate"));
		assertEquals("", col(c, "thumb"));
		c.moveToNext();
		assertEquals("2024-01-02 10:00:00", col(c, "pubdate"));
		// The summary drops the escaped tags and keeps only their text.
		assertEquals("Hello world", col(c, "summary"));
		// The thumb column keeps the remote URL, while the provider also serves stored image data
		// under the row id, read below.
		assertEquals(base + "/t.png", col(c, "thumb"));
		Context context = RuntimeEnvironment.getApplication();
		// the stored JPEG (not closed: ParcelFileDescriptor.close needs --add-opens java.base/java.io on JDK 17)
		InputStream jpeg = context.getContentResolver().openInputStream(ContentUris.withAppendedId(FeedContract.CONTENT_URI, c.getLong(0)));
		// The test only checks that the stored stream is not empty.
		assertTrue(jpeg.read() != -1);
		c.close();
	}

	@Test
	public void atomFeedResolvesLinksAgainstXmlBase() {
		run(fetch(base + "/atom.xml", 8));
		Cursor c = rows(8);
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("Atom one", col(c, "title"));
		// one.html resolves against the entry's posts/ base, which itself resolves against the
		// feed base, giving a path under blog/posts.
		assertEquals("https://127.0.0.1/blog/posts/one.html", col(c, "link"));
		assertEquals("2024-01-05 08:30:00", col(c, "pubdate"));
		c.moveToNext();
		assertEquals("https://127.0.0.1/two", col(c, "link"));
		// HTML content is kept as markup in content, while summary holds only its text.
		assertEquals("<i>C2</i>", col(c, "content"));
		assertEquals("C2", col(c, "summary"));
		// The +02:00 offset is converted to UTC, turning 08:30 into 06:30.
		assertEquals("2024-01-04 06:30:00", col(c, "pubdate"));
		c.close();
	}

	@Test
	public void secureAbsoluteLinksStayAndAHostOnlyFeedBaseKeepsItsHost() {
		// The parser is built without a database handle. setValue updates the link fields as each
		// value arrives, so both bases must be set before any link.
		RssEntryParser entry = new RssEntryParser(null, 1, true, false);
		entry.setValue("feed_xmlbase", "https://127.0.0.1");
		entry.setValue("xmlbase", "posts");
		entry.setValue("link", "https://127.0.0.1/a");
		entry.setValue("media_link", "https://127.0.0.1/a.jpg");
		// Absolute https links are kept unchanged even when bases are set.
		assertEquals("https://127.0.0.1/a", entry.link);
		assertEquals("https://127.0.0.1/a.jpg", entry.mediaLink);
		entry.setValue("link", "b.html");
		// The relative link joins the host-only feed base and the entry base posts, giving
		// /posts/b.html on the same host.
		assertEquals("https://127.0.0.1/posts/b.html", entry.link);
	}

	@Test
	public void rdfFeedIsSavedOnce() {
		run(fetch(base + "/rdf.xml", 9));
		Cursor c = rows(9);
		// The single RDF item must produce exactly one row.
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("http://127.0.0.1/r1", col(c, "link"));
		assertEquals("2024-02-01 00:00:00", col(c, "pubdate"));
		c.close();
	}

	@Test
	public void brokenFeedShowsTheParseErrorAndSavesNothing() {
		run(fetch(base + "/broken.xml", 10));
		assertEquals("Error parsing the feed.", ShadowToast.getTextOfLatestToast());
		// The failed parse must leave channel 10 with no rows at all.
		assertEquals(0, rows(10).getCount());
	}

	@Test
	public void screenListsTheFeedOpensATappedEntryAndRefreshes() {
		Rss46059 screen = Robolectric.setupActivity(Rss46059.class);
		// Opening the screen starts RssService with the screen's configured URL, which is checked
		// before it is replaced.
		Intent fetch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("http://127.0.0.1:18080/rss46059.xml", fetch.getStringExtra("URL"));
		run(fetch.putExtra("URL", base + "/rss.xml")); // this test's server stands in for port 18080
		ListView list = (ListView) screen.findViewById(R.id.pull_refresh_list);
		assertEquals(3, list.getAdapter().getCount()); // pull header + two entries

		// Position 0 is the pull header and entries are newest first, so position 2 is the entry
		// titled First.
		list.performItemClick(null, 2, 0);
		Intent open = shadowOf(screen).getNextStartedActivity();
		// The started intent is given to a real content activity to show that it carries the
		// entry's title.
		RSSClassicContentActivity content = Robolectric.buildActivity(RSSClassicContentActivity.class, open).setup().get();
		assertEquals("First", ((TextView) content.findViewById(R.id.title)).getText().toString());
		// A long press must start an activity whose data is the entry's link.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
		assertEquals("http://127.0.0.1/1", shadowOf(screen).getNextStartedActivity().getDataString());

		// A downward drag of 590 pixels over the list must trigger pull-to-refresh and start
		// another fetch.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 10, 600, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 600, 0));
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		// The refresh menu item must be reported as handled and also start a fetch.
		assertTrue(screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.refresh))));
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}
}
