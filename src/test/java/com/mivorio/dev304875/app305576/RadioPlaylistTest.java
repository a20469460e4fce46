/*
 * Tests the playlist model and its helpers. They cover PlaylistBuilder expanding remote playlist
 * files, PlaylistSerializer saving and reloading, and the per-screen playlist manager services
 * reporting load status and cancellation. They also cover Playlist navigation under the repeat and
 * shuffle modes and TimeFormatter. Remote playlist files come from a local HttpServer started
 * through RadioTestSupport. Manager services run synchronously through handleIntent, after which
 * their outcome is read back through readStatus, shared preferences or the broadcast log.
 */
package com.mivorio.dev304875.app305576;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;

@RunWith(RobolectricTestRunner.class)
public class RadioPlaylistTest {
    /**
     * Every manager's extra keys share this prefix, which carries the base PlaylistManager name
     * rather than a per-screen one.
     */
    private static final String PM = "com.mivorio.dev304875.app305576.PlaylistManager.extra.";

    @Test
    public void builderExpandsPlsAndM3uEntriesAndKeepsFailedOnesAsStreams() throws Exception {
        // a.pls lists two entries, and only the first has a title. b.m3u lists one. No context
        // serves gone.m3u, so the server answers it with a 404.
        HttpServer server = RadioTestSupport.serve(
                "/a.pls", "[playlist]\nNumberOfEntries=2\nFile1=http://127.0.0.1:1/s1\nTitle1=One\nFile2=http://127.0.0.1:1/s2\n",
                "/b.m3u", "#EXTM3U\n#EXTINF:-1,Three\nhttp://127.0.0.1:1/s3\n");
        String base = RadioTestSupport.base(server);
        try {
            // Expected 5 items: a.pls gives s1 and s2, b.m3u gives s3, gone.m3u cannot be read and
            // stays as one stream entry, and the local mp3 stays a FILE.
            Playlist p = new PlaylistBuilder("id", "owner").addTracks(
                    new String[] {base + "/a.pls", base + "/b.m3u", base + "/gone.m3u", "/sdcard/x.mp3"},
                    new String[] {"A", "B", "C", "D"}, new String[] {"", "", "", ""},
                    new String[] {"playlist", "", "pls", ""}).build();
            assertEquals(5, p.size());
            assertEquals("http://127.0.0.1:1/s2", p.getUriAt(1));
            // Index 1 is s2, which has no title in the file, so it takes the caller's title A.
            assertEquals("A", p.getItem(1).getTitle());
            assertEquals("http://127.0.0.1:1/s3", p.getUriAt(2));
            assertEquals(base + "/gone.m3u", p.getUriAt(3));
            assertEquals(AudioSource.STREAM, p.getItem(3).getAudioSource());
            assertEquals(AudioSource.FILE, p.getItem(4).getAudioSource());
        } finally {
            server.stop(0);
        }
        // A builder cancelled before build returns null even when it has been given tracks.
        PlaylistBuilder cancelled = new PlaylistBuilder("id", "owner");
        cancelled.cancel();
        assertNull(cancelled.addTracks(new String[] {"x"}, null, null, null).build());
    }

    @Test
    public void serializerRoundTripsAndManagerAnswersStaleAndMissing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The id, a non-default shuffle mode and index 1 are set so the round trip must keep them
        // as well as the tracks and their types.
        Playlist p = new PlaylistBuilder("Radio44658/x", "owner").setShuffleMode(ShuffleMode.SHUFFLE).setCurrentIndex(1)
                .addTracks(new String[] {"/a.mp3", "http://127.0.0.1:1/live"}, new String[] {"A", "B"},
                        new String[] {"a", "b"}, new String[] {"", "stream"}).build();
        new PlaylistSerializer(p).save(app, "t.json");
        PlaylistSerializer in = new PlaylistSerializer();
        in.load(app, "t.json");
        Playlist back = in.toPlaylist(app);
        assertEquals(p, back);
        assertEquals(ShuffleMode.SHUFFLE, back.getShuffleMode());
        assertEquals(1, back.getCurrentIndex());
        // The serializer's timestamp records the save time and must fall within a minute of now.
        assertTrue(System.currentTimeMillis() - in.timestamp < 60000);

        // Sleeping 5 ms makes the file older than a 1 ms limit, so LOAD reports STALE. With a
        // limit of 0 the same file is FRESH, and a missing file is NOT_FOUND.
        Thread.sleep(5);
        assertEquals(PlaylistStatus.STALE, load(app, "t.json", 1));
        assertEquals(PlaylistStatus.FRESH, load(app, "t.json", 0));
        assertEquals(PlaylistStatus.NOT_FOUND, load(app, "none.json", 0));
    }

    /**
     * Runs one LOAD through the Radio44658 manager with the given file and age limit, then returns
     * the status it recorded.
     */
    private static PlaylistStatus load(Application app, String file, long maxAge) {
        Intent i = new Intent("com.mivorio.dev304875.app305576.Radio44658.PlaylistManager.action.LOAD", null, app,
                Radio44658_PlaylistManager.class);
        i.putExtra(PM + "FILENAME", file).putExtra(PM + "MAX_AGE_MILLISECS", maxAge);
        Robolectric.buildIntentService(Radio44658_PlaylistManager.class, i).create().handleIntent();
        return Radio44658_PlaylistManager.readStatus(app);
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void aCancelBeforeAnExpandIsReportedOnceAsCancelled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Playlist p = new PlaylistBuilder("id", "").addTracks(new String[] {"/a"}, null, null, null).build();
        // Each of the three screen-specific manager classes is loaded by name and must behave the
        // same way.
        for (String radio : new String[] {"Radio44658", "Radio44659", "Radio44660"}) {
            String name = "com.mivorio.dev304875.app305576." + radio + ".PlaylistManager";
            IntentServiceController<? extends IntentService> c = Robolectric.buildIntentService(
                    (Class) Class.forName("com.mivorio.dev304875.app305576." + radio + "_PlaylistManager"),
                    new Intent(name + ".action.EXPAND").putExtra(PM + "PLAYLIST", p));
            // CANCEL goes to onStartCommand before handleIntent runs the queued EXPAND. The status
            // must then be CANCELLED_EXPANDING, with exactly one ERROR broadcast for that manager.
            c.create().get().onStartCommand(new Intent(name + ".action.CANCEL"), 0, 1);
            c.handleIntent();
            assertEquals("CANCELLED_EXPANDING", app.getSharedPreferences(name, 0).getString("STATUS", null));
            assertEquals(1, shadowOf(app).getBroadcastIntents().stream()
                    .filter(i -> i.getAction().equals(name + ".broadcast.ERROR")).count());
        }
    }

    @Test
    public void moveToNextFollowsRepeatAndShuffleAndTimesAreFormatted() {
        // Two tracks with index 1, the last, current. With repeat off, a completed track returns
        // false, while a manual next wraps to index 0.
        Playlist p = new PlaylistBuilder("id", "").setCurrentIndex(1).addTracks(new String[] {"/a", "/b"}, null, null, null).build();
        assertEquals(false, p.moveToNext(TrackChangeReason.COMPLETED));
        assertTrue(p.moveToNext(TrackChangeReason.MANUAL));
        assertEquals(0, p.getCurrentIndex());
        // ONE_TRACK keeps index 0 when a track completes. With SHUFFLE on two tracks, a manual
        // next must land on 1, the only other track.
        p.setRepeatMode(RepeatMode.ONE_TRACK);
        assertTrue(p.moveToNext(TrackChangeReason.COMPLETED));
        assertEquals(0, p.getCurrentIndex());
        p.setShuffleMode(ShuffleMode.SHUFFLE);
        assertTrue(p.moveToNext(TrackChangeReason.MANUAL));
        assertEquals(1, p.getCurrentIndex());
        // Input is in milliseconds: -1 gives 0:00, 125000 gives 2:05, and 3665000 adds an hours
        // field as 1:01:05.
        assertEquals("0:00", TimeFormatter.format(-1));
        assertEquals("2:05", TimeFormatter.format(125000));
        assertEquals("1:01:05", TimeFormatter.format(3665000));
    }
}
