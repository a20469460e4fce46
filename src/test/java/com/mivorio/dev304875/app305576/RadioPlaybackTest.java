/*
 * Drives the Radio44658 screen end to end, with RadioTestSupport acting as the host. The support
 * object hands the real AudioService to the screen's bind call and delivers every started service
 * intent. Each test calls pump after a user action, so the resulting intents and looper work
 * finish before any assertion. The tests cover playlist expansion and caching, play, pause, resume
 * and stop with the notification and clock, and modes set from the menu and indicators and saved
 * to preferences. They also cover sharing, saving and unbinding on stop, plus two other services
 * driven directly.
 */
package com.mivorio.dev304875.app305576;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RadioPlaybackTest {

    /**
     * Reads the text of the TextView with the given id on the screen.
     */
    private static String text(Radio44658 a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void listIsExpandedAndSavedThenLoadedFromTheFileOnTheNextOpen() {
        // The first open finds no saved playlist file, so the screen sends EXPAND to its playlist
        // manager, which leaves Radio44658_playlist.json behind.
        RadioTestSupport t = new RadioTestSupport();
        Radio44658 a = t.open(Radio44658.class).get();
        ListView list = a.getListView();
        assertTrue(list.getAdapter().getCount() >= 3);
        assertEquals("Jazz Radio", ((AudioItem) list.getAdapter().getItem(0)).getTitle());
        assertTrue(t.handled.contains("com.mivorio.dev304875.app305576.Radio44658.PlaylistManager.action.EXPAND"));
        assertTrue(new File(a.getFilesDir(), "Radio44658_playlist.json").exists());

        // Clearing the log leaves only the intents from the second open. That open must send LOAD
        // instead of EXPAND and show the same number of rows.
        t.handled.clear();
        Radio44658 again = t.open(Radio44658.class).get();
        assertTrue(t.handled.contains("com.mivorio.dev304875.app305576.Radio44658.PlaylistManager.action.LOAD"));
        assertFalse(t.handled.contains("com.mivorio.dev304875.app305576.Radio44658.PlaylistManager.action.EXPAND"));
        assertEquals(list.getAdapter().getCount(), again.getListAdapter().getCount());
    }

    @Test
    public void tapPlaysPauseResumesStopStopsAndTimeAdvances() {
        RadioTestSupport t = new RadioTestSupport();
        Radio44658 a = t.open(Radio44658.class).get();
        // The row is found by title rather than position, so a change in station order does not
        // break the test.
        int talk = RadioTestSupport.indexOf(a.getListAdapter(), "Talk Radio");
        shadowOf(a.getListView()).performItemClick(talk);
        t.pump();
        assertEquals(PlaybackState.Playing, t.service.getState());
        assertEquals("Talk Radio", text(a, R.id.track_title));
        assertEquals(View.VISIBLE, a.findViewById(R.id.pause).getVisibility());
        // The foreground notification text is the title plus a playing suffix, and its content
        // intent reopens Radio44658.
        Notification n = shadowOf(t.service).getLastForegroundNotification();
        assertEquals("Talk Radio (playing)", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Radio44658.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // Advancing the looper clock three seconds runs any delayed progress updates, and the
        // clock must then read 0:03 in minutes:seconds form.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("0:03", text(a, R.id.time_current));

        a.findViewById(R.id.pause).performClick();
        t.pump();
        assertEquals(PlaybackState.Paused, t.service.getState());
        assertEquals(View.VISIBLE, a.findViewById(R.id.play).getVisibility());

        a.findViewById(R.id.play).performClick();
        t.pump();
        assertEquals(PlaybackState.Playing, t.service.getState());
        // Resuming keeps the same track index instead of moving within the playlist.
        assertEquals(talk, a.playlist.getCurrentIndex());

        a.findViewById(R.id.stop).performClick();
        t.pump();
        assertEquals(PlaybackState.Stopped, t.service.getState());
        // Stop also resets the shown position to 0:00.
        assertEquals("0:00", text(a, R.id.time_current));
    }

    @Test
    public void menuSetsModesWithoutToastsAndSavesThem() {
        RadioTestSupport t = new RadioTestSupport();
        Radio44658 a = t.open(Radio44658.class).get();
        a.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.shuffle_mode_on)));
        assertEquals(ShuffleMode.SHUFFLE, a.playlist.getShuffleMode());
        a.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.repeat_mode_all)));
        assertEquals(RepeatMode.ALL_TRACKS, a.playlist.getRepeatMode());
        // Neither mode change raises a toast, so the toast checked later can only come from
        // goto_current_track.
        assertNull(ShadowToast.getLatestToast());
        // Both modes are stored by enum name in the AudioActivity preferences file, under
        // PLAYLIST_MODE and REPEAT_MODE.
        android.content.SharedPreferences prefs = a.getSharedPreferences("com.mivorio.dev304875.app305576.AudioActivity", Context.MODE_PRIVATE);
        assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
        assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", null));

        // Nothing has been played yet, so asking for the current track answers with the
        // no_current_track toast.
        a.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.goto_current_track)));
        assertEquals(a.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void indicatorsCycleTheModesAndTheSavedShuffleModeIsReused() {
        RadioTestSupport t = new RadioTestSupport();
        Radio44658 a = t.open(Radio44658.class).get();
        // A supplier is passed so the helper reads a.playlist afresh after every tap.
        RadioTestSupport.tapIndicators(a, () -> a.playlist);
        a.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.shuffle_mode_on)));
        // A new support object and a new screen instance must start in SHUFFLE, which shows the
        // saved mode is read on open.
        assertEquals(ShuffleMode.SHUFFLE, new RadioTestSupport().open(Radio44658.class).get().playlist.getShuffleMode());
    }

    @Test
    public void shareBuildsListeningTextAndStopSavesAndUnbindsWhilePlayingOn() {
        RadioTestSupport t = new RadioTestSupport();
        ActivityController<Radio44658> c = t.open(Radio44658.class);
        Radio44658 a = c.get();
        // The item is in group 4 with id 0, which here names the first row, Jazz Radio, whose
        // title starts the share text.
        RoboMenuItem share = new RoboMenuItem(0);
        share.setGroupId(4);
        a.onContextItemSelected(share);
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Listening to Jazz Radio"));

        shadowOf(a.getListView()).performItemClick(0);
        t.pump();
        t.handled.clear();
        // Stopping the activity during playback must send SAVE, clear serviceBound and unbind
        // exactly one connection, while the service keeps playing.
        c.stop();
        t.pump();
        assertTrue(t.handled.contains("com.mivorio.dev304875.app305576.Radio44658.PlaylistManager.action.SAVE"));
        assertFalse(a.serviceBound);
        assertEquals(1, shadowOf(t.app).getUnboundServiceConnections().size());
        assertEquals(PlaybackState.Playing, t.service.getState());
    }

    @Test
    public void soundboardServicePlaysFromItsOwnIntents() {
        // Only the constructor's side effect is needed here: the media info provider lets the
        // player accept the clip URL without fetching it.
        new RadioTestSupport();
        SoundboardService sb = org.robolectric.Robolectric.buildService(SoundboardService.class).create().get();
        sb.setPlaylist(new PlaylistBuilder("sb", "").addTracks(new String[] {"http://127.0.0.1:1/clip"},
                new String[] {"Clip"}, null, null).build());
        // The service is driven by its own action strings, read from its getters. Idling lets
        // posted player callbacks run before the state is read.
        sb.onStartCommand(new Intent(sb.getPlayAction()), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlaybackState.Playing, sb.getState());
        assertEquals("Clip (playing)", sb.getNowPlayingText());
        sb.onStartCommand(new Intent(sb.getStopAction()), 0, 2);
        assertEquals(PlaybackState.Stopped, sb.getState());
    }

    @Test
    public void setRingtoneServiceCopiesTheAudioRegistersItAndSetsTheDefault() throws Exception {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // A three-byte temporary file is the source audio. The shadow resolver captures what the
        // service writes to the new row, so the copy can be compared byte for byte.
        File clip = File.createTempFile("clip", ".mp3");
        clip.deleteOnExit();
        Files.write(clip.toPath(), new byte[] {1, 2, 3});
        // Robolectric's resolver numbers inserted rows from 1, so this is the URI the service's
        // insert into the external audio table gets back.
        Uri added = Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/1");
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        shadowOf(app.getContentResolver()).registerOutputStream(added, copy);
        // The extras and the result broadcast are named by the service's full class name plus a
        // suffix.
        String extra = "com.mivorio.dev304875.app305576.SetRingtoneService.";
        Intent i = new Intent(app, SetRingtoneService.class)
                .putExtra(extra + "AUDIO_ITEM", new AudioItem("Clip", "", clip.getPath(), AudioSource.FILE, "", "", ""))
                .putExtra(extra + "RINGTONE_TYPE", RingtoneManager.TYPE_NOTIFICATION);
        // handleIntent runs the work synchronously on the test thread, so every effect is visible
        // on the next line.
        org.robolectric.Robolectric.buildIntentService(SetRingtoneService.class, i).create().handleIntent();
        assertArrayEquals(new byte[] {1, 2, 3}, copy.toByteArray());
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues()
                .getAsBoolean(MediaStore.Audio.Media.IS_NOTIFICATION));
        // Choosing the notification type must set IS_NOTIFICATION on the inserted values and make
        // the new row the default notification sound.
        assertEquals(added, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
        java.util.List<Intent> sent = shadowOf((android.app.Application) app).getBroadcastIntents();
        // Only the last broadcast is checked, and it must be the RINGTONE_SET completion.
        assertEquals(extra + "RINGTONE_SET", sent.get(sent.size() - 1).getAction());
    }
}
