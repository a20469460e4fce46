/*
 * Tests the track info dialog of three radio screens under Robolectric, plus the metadata task on
 * its own. setUp makes any bind to AudioService return a real service's binder and starts a local
 * HTTP server that answers one path with a fixed status page. Each screen test sets the item,
 * calls showDialog(3), then polls the main looper until the progress dialog gives way to the info
 * dialog, and reads the rows back through row. The slow flag and the release latch together hold a
 * reply back, so a load can be cancelled while its request is still pending.
 */
package com.mivorio.dev304875.app305576;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
    /**
     * Status page the server returns: the test expects 12 and 9 in the current listeners line, 40
     * as peak, 100 as maximum, 128 as bitrate, and the text after the sixth comma, with its own
     * comma and the decoded &amp; kept, as the song title.
     */
    private static final String PAGE = "<html><head><meta http-equiv=\"Pragma\" content=\"no-cache\"></head>"
            + "<body>12,1,40,100,9,128,Band - Song, Part 2 &amp; more</body></html>";
    /**
     * Counted down by the cancel test to let a held reply through, and again in tearDown so no
     * handler is left waiting out its five seconds.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Set on the test thread and read on the server's thread, hence volatile; while true, each
     * reply waits on release.
     */
    private volatile boolean slow;
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // The host hands the real AudioService to the screens' bind calls.
        AudioService audio = Robolectric.buildService(AudioService.class).create().get();
        // The screens' bindService calls for AudioService now connect to this instance's binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), AudioService.class), audio.onBind(new Intent()));
        // Port 0 lets the system pick a free port, so base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The only path served, so the stream test's dialog can only fill if the loader requests
        // this path from the stream's host.
        server.createContext("/7.html", ex -> {
            if (slow) {
                try {
                    // The wait is bounded, so a test that never releases still gets a reply after
                    // five seconds.
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // serve now
                }
            }
            byte[] body = PAGE.getBytes("ISO-8859-1");
            ex.getResponseHeaders().set("Content-Type", "text/html");
            // Content-Length is the byte count of the ISO-8859-1 body.
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // Release before stopping, so a handler blocked on the latch returns instead of stalling
        // the stop.
        release.countDown();
        server.stop(0);
    }

    /**
     * Polls for about five seconds (500 rounds of 10 ms), idling the main looper each round so
     * that results posted from a background task are delivered; returns null if nothing arrived.
     */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int n = 0; n < 500 && ref.get() == null; n++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ref.get();
    }

    private static AudioItem item(String uri, AudioSource source) {
        return new AudioItem("Station", "Our station", uri, source, "", "", "");
    }

    /** Waits for the loader's result to bring up the track info dialog (2). */
    private static Dialog awaitInfoDialog() throws InterruptedException {
        // Same five-second poll; it stops as soon as the latest dialog is no longer a progress
        // dialog, and on timeout it returns that progress dialog.
        for (int n = 0; n < 500 && ShadowDialog.getLatestDialog() instanceof ProgressDialog; n++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowDialog.getLatestDialog();
    }

    private static String row(Dialog d, int id) {
        TextView v = (TextView) d.findViewById(id);
        // Hidden rows come back as null, so a test can tell a row the dialog left out from one
        // that is shown empty.
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : null;
    }

    @Test
    public void aStreamsSevenHtmlFillsTheDialog() throws Exception {
        Radio44658 radio = Robolectric.buildActivity(Radio44658.class).setup().get();
        radio.trackInfoItem = item(base + "/;stream.mp3", AudioSource.STREAM);
        radio.showDialog(3);
        Dialog d = awaitInfoDialog();
        assertTrue(d.isShowing() && radio.showingTrackInfo);
        // The title row is the station name, a blank line, then the song title from the page; line
        // separators are normalised so the check holds on any platform.
        assertEquals("Station\n\nBand - Song, Part 2 & more", row(d, R.id.title_text).replace(System.lineSeparator(), "\n"));
        String status = row(d, R.id.shoutcast_text);
        assertTrue(status, status.startsWith(radio.getString(R.string.metadata_status_online)));
        assertTrue(status, status.contains(radio.getString(R.string.metadata_current_listeners, 12, 9)));
        assertTrue(status, status.contains(radio.getString(R.string.metadata_peak_listeners, 40)));
        assertTrue(status, status.contains(radio.getString(R.string.metadata_max_listeners, 100)));
        assertTrue(status, status.contains(radio.getString(R.string.metadata_bitrate, 128)));
        // A stream item shows no artist row.
        assertNull(row(d, R.id.artist_text));
        assertEquals("Our station", row(d, R.id.description_text));
    }

    @Test
    public void anAssetAskedForWhileThePlaylistLoadsShowsItsTitle() throws Exception {
        Radio44658 radio = Robolectric.buildActivity(Radio44658.class).setup().get();
        // No playlist has loaded at this point.
        assertNull(radio.playlist);
        radio.trackInfoItem = item("missing.mp3", AudioSource.ASSET);
        radio.showDialog(3);
        // Read after a single idle without polling: the missing asset still leaves the station
        // name as the title.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Station", row(ShadowDialog.getLatestDialog(), R.id.title_text));
    }

    @Test
    public void aFilesTagsFillTheDialogAndCancellingStopsALoad() throws Exception {
        String path = "/sdcard/Music/song.mp3";
        // Metadata is keyed by this exact path, and the album-artist tag is the one expected in
        // the artist row.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Band");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        Radio44659 radio = Robolectric.buildActivity(Radio44659.class).setup().get();
        radio.infoItem = item(path, AudioSource.FILE);
        radio.showDialog(3);
        Dialog d = awaitInfoDialog();
        assertEquals("Station", row(d, R.id.title_text));
        assertEquals("Band", row(d, R.id.artist_text));
        assertEquals("Album", row(d, R.id.album_text));
        assertEquals("1999", row(d, R.id.year_text));
        assertNull(row(d, R.id.shoutcast_text));
        // Cancelling the info dialog must clear showingTrackInfo.
        d.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(radio.showingTrackInfo);

        // From here the server holds its reply, so the load is still running when the progress
        // dialog is cancelled.
        slow = true;
        radio.infoItem = item(base + "/live", AudioSource.STREAM);
        radio.showDialog(3);
        Dialog progress = ShadowDialog.getLatestDialog();
        // Taken before cancelling, because the test checks this task object afterwards.
        AsyncTask<?, ?, ?> loader = (AsyncTask<?, ?, ?>) radio.infoLoader;
        progress.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loader.isCancelled());
        // Letting the reply through and sleeping gives the cancelled task time to finish; the idle
        // then runs anything it posted, and no info dialog may appear.
        release.countDown();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(radio.showingTrackInfo);
        assertTrue(ShadowDialog.getLatestDialog() == progress && !progress.isShowing());
    }

    @Test
    public void anUnreachableStationShowsTitleOnlyAndNoItemShowsTheErrorToast() throws Exception {
        // Binding port 0 and then closing the socket leaves a local port with nothing listening on
        // it.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        Radio44660 radio = Robolectric.buildActivity(Radio44660.class).setup().get();
        radio.trackInfoItem = item("http://127.0.0.1:" + closed.getLocalPort() + "/live", AudioSource.STREAM);
        radio.showDialog(3);
        Dialog d = awaitInfoDialog();
        // With no status page, only the title and description rows are expected.
        assertEquals("Station", row(d, R.id.title_text));
        assertNull(row(d, R.id.shoutcast_text));
        assertEquals("Our station", row(d, R.id.description_text));
        d.cancel();
        shadowOf(Looper.getMainLooper()).idle();

        // With no item the screen shows the error toast and leaves showingTrackInfo false, yet the
        // latest dialog is a progress dialog.
        radio.trackInfoItem = null;
        radio.showDialog(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(radio.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
        assertFalse(radio.showingTrackInfo);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void anAssetsTagsAreReadFromItsDescriptor() throws Exception {
        File file = File.createTempFile("track", ".mp3");
        file.deleteOnExit();
        // A 10-byte window at offset 0 over an empty temp file; the bytes do not matter because
        // the shadow answers from registered metadata.
        AssetFileDescriptor afd = new AssetFileDescriptor(
                ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, 10);
        // The shadow's key is descriptor, offset and length, so MetadataTask must hand the
        // retriever these same three values.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(afd.getFileDescriptor(), 0, 10),
                MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
        AtomicReference<MediaInfo> got = new AtomicReference<>();
        // The callback stores the result, and await polls until it is set.
        new MetadataTask(got::set).execute(afd);
        assertEquals("Band", await(got).getArtist());
    }
}
