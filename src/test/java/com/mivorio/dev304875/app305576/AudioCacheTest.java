/*
 * Robolectric tests of AudioCacheService and its helper services against a local HTTP server on a
 * free port. The server answers .html paths with an HTML content type, /slow paths with 500
 * one-KiB chunks sent 20 ms apart, and everything else with the short SONG bytes as audio/mpeg.
 * Each test starts AudioCacheService with an action intent, runs the helper service it queued by
 * hand from the shadow application, and polls the main looper for the resulting broadcast. The
 * cases cover download then delete, refusal of an HTML answer, naming a file from the URL,
 * cancelling a running download, and saving then reloading the cache map.
 */
package com.mivorio.dev304875.app305576;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
    /**
     * Prefix of every action and extra name the services under test use.
     */
    private static final String P = "com.mivorio.dev304875.app305576.";
    /**
     * Fake MP3 body; its length is sent as the Content-Length, so the client reads exactly these
     * bytes.
     */
    private static final byte[] SONG = "ID3 not really a song".getBytes();
    private HttpServer server;
    private String base;
    private Application app;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, which is read back into base after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            ex.getResponseHeaders().set("Content-Type", path.endsWith(".html") ? "text/html; charset=utf-8" : "audio/mpeg");
            try (OutputStream out = ex.getResponseBody()) {
                // The slow body is about 500 KiB spread over at least 10 s, long enough for a
                // cancel to arrive mid-download. Length 0 makes HttpServer send it chunked.
                if (path.startsWith("/slow")) {
                    ex.sendResponseHeaders(200, 0);
                    for (int i = 0; i < 500; i++) {
                        out.write(new byte[1024]);
                        out.flush();
                        Thread.sleep(20);
                    }
                } else {
                    ex.sendResponseHeaders(200, SONG.length);
                    out.write(SONG);
                }
            } catch (Exception e) {
                // the client went away
            }
        });
        // A thread pool lets the slow response run alongside other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private ServiceController<AudioCacheService> start(String action, String uri) {
        Intent i = new Intent(P + "AudioCache.action." + action, null, app, AudioCacheService.class);
        // Builds, creates and starts the service once with start id 1; later commands in the tests
        // use higher ids.
        return Robolectric.buildService(AudioCacheService.class, i.putExtra(P + "extra.FROM_URI", uri)).create().startCommand(0, 1);
    }

    private Intent awaitBroadcast(String action) throws InterruptedException {
        // Polls up to 500 times with 10 ms sleeps, idling the main looper first so posted
        // broadcasts are delivered. Any broadcast of the action sent earlier also counts.
        for (int n = 0; n < 500; n++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent i : shadowOf(app).getBroadcastIntents()) {
                if (i.getAction().equals(P + action)) {
                    return i;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no broadcast " + action);
    }

    private IntentServiceController<FileDownloader> downloader() {
        // Checks that the cache service handed the download to FileDownloader, then builds that
        // IntentService from the recorded intent.
        Intent dl = shadowOf(app).getNextStartedService();
        assertEquals(FileDownloader.class.getName(), dl.getComponent().getClassName());
        return Robolectric.buildIntentService(FileDownloader.class, dl).create();
    }

    @Test
    public void downloadFillsTheCacheAndDeleteEmptiesIt() throws Exception {
        String uri = base + "/music/song.mp3";
        AudioCacheService service = start("DOWNLOAD", uri).get();
        downloader().handleIntent();
        Intent done = awaitBroadcast("AudioCache.broadcast.DOWNLOADED");
        // getPath maps the URL to its cache file, and the DOWNLOADED broadcast must carry the same
        // path in TO_PATH.
        File file = new File(service.getPath(uri));
        assertEquals(file.getPath(), done.getStringExtra(P + "extra.TO_PATH"));
        assertTrue(file.getName().endsWith(".mp3"));
        assertEquals(new String(SONG), new String(Files.readAllBytes(file.toPath())));
        assertEquals(CacheState.DOWNLOADED, service.getStatus(uri));

        // DELETE goes to the same service instance with start id 2. It must remove the file and
        // return the item to READY.
        service.onStartCommand(new Intent(P + "AudioCache.action.DELETE").putExtra(P + "extra.FROM_URI", uri), 0, 2);
        awaitBroadcast("AudioCache.broadcast.DELETED");
        assertFalse(file.exists());
        assertEquals(CacheState.READY, service.getStatus(uri));
        assertFalse(service.isCached(uri));
    }

    @Test
    public void anHtmlAnswerIsRefusedWithError() throws Exception {
        // A .html path makes the server answer text/html, which the download must refuse without
        // leaving a file.
        String uri = base + "/login.html";
        AudioCacheService service = start("DOWNLOAD", uri).get();
        downloader().handleIntent();
        Intent error = awaitBroadcast("AudioCache.broadcast.ERROR");
        assertEquals(uri, error.getStringExtra(P + "extra.FILE"));
        assertEquals("Unacceptable content-type.", error.getStringExtra(P + "extra.ERROR_MESSAGE"));
        assertEquals(CacheState.ERROR, service.getStatus(uri));
        assertFalse(new File(service.getPath(uri)).exists());
    }

    @Test
    public void aDirectoryTargetGetsTheNameFromTheUrl() throws Exception {
        // When TO_PATH names a directory, the file takes the URL's last segment, here song.mp3.
        File dir = Files.createTempDirectory("dl").toFile();
        Intent i = new Intent(app, FileDownloader.class).putExtra(P + "extra.FROM_URI", base + "/music/song.mp3")
                .putExtra(P + "extra.TO_PATH", dir.getPath());
        Robolectric.buildIntentService(FileDownloader.class, i).create().handleIntent();
        assertEquals(new String(SONG), new String(Files.readAllBytes(new File(dir, "song.mp3").toPath())));
    }

    @Test
    public void cancelStopsASlowDownload() throws Exception {
        String uri = base + "/slow.mp3";
        AudioCacheService service = start("DOWNLOAD", uri).get();
        Intent dl = shadowOf(app).getNextStartedService();
        FileDownloader downloader = Robolectric.buildIntentService(FileDownloader.class, dl).create().get();
        // The download runs on its own thread, so this thread can wait for DOWNLOADING and send
        // the cancel while the download is in progress.
        Thread worker = new Thread(() -> downloader.onHandleIntent(dl));
        worker.start();
        awaitBroadcast("AudioCache.broadcast.DOWNLOADING");
        service.cancelDownload(uri);
        // cancelDownload reaches the downloader through a second service start, which is handed to
        // the running instance's onStartCommand here.
        Intent cancel = shadowOf(app).getNextStartedService();
        assertEquals(FileDownloader.class.getName(), cancel.getComponent().getClassName());
        downloader.onStartCommand(cancel, 0, 2);
        // The worker must end within 5 s, well before the slow body's 10 s, and must leave neither
        // the file nor its .part file.
        worker.join(5000);
        assertFalse(worker.isAlive());
        awaitBroadcast("FileDownloader.broadcast.CANCELLED");
        assertEquals(CacheState.CANCELLED, service.getStatus(uri));
        assertFalse(new File(service.getPath(uri)).exists());
        assertFalse(new File(service.getPath(uri) + ".part").exists());
    }

    @Test
    public void savedMapLoadsBackTheSame() throws Exception {
        AudioCacheService service = start("START", null).get();
        // Saves a path, a downloaded flag and a PAUSED item state, one for each kind of entry the
        // map holds.
        service.setPath("http://127.0.0.1/1.mp3", "/x/1.mp3");
        service.setDownloaded("http://127.0.0.1/1.mp3", true);
        service.setItemState("http://127.0.0.1/2.mp3", 1234, CacheState.PAUSED);
        // SAVE_CACHE is carried out by AudioCacheSaver, which is built and run here from the
        // queued start intent.
        service.onStartCommand(new Intent(P + "AudioCache.action.SAVE_CACHE").putExtra(P + "extra.FILENAME", "t.dat"), 0, 2);
        Robolectric.buildIntentService(AudioCacheSaver.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        awaitBroadcast("AudioCache.broadcast.SAVED");

        AudioCacheService other = start("START", null).get();
        // Keeping the old cache object shows that loading replaces it with a new one rather than
        // filling it.
        CacheStore before = other.cache;
        other.onStartCommand(new Intent(P + "AudioCache.action.LOAD_CACHE").putExtra(P + "extra.FILENAME", "t.dat"), 0, 2);
        Robolectric.buildIntentService(AudioCacheLoader.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        assertNotNull(awaitBroadcast("AudioCache.broadcast.LOADED"));
        assertNotSame(before, other.cache);
        assertEquals("/x/1.mp3", other.getPath("http://127.0.0.1/1.mp3"));
        assertTrue(other.isCached("http://127.0.0.1/1.mp3"));
        assertEquals(CacheState.PAUSED, other.getStatus("http://127.0.0.1/2.mp3"));
        // A URL that was never saved must not appear after loading.
        assertFalse(other.containsItem("http://127.0.0.1/3.mp3"));
    }
}
