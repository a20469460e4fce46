/*
 * Checks that Radio44659 and Radio44660 play and stop a station the way the Radio44658 screen
 * does. playAndStop opens a screen through RadioTestSupport, confirms the cached playlist file,
 * then plays and stops a named station. It returns the screen so the caller can also cycle the
 * mode indicators. A separate test pauses Radio44659 and walks it through a full lifecycle to
 * check that rebinding leaves playback paused.
 */
package com.mivorio.dev304875.app305576;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RadioScreensTest {

    private static ListActivity playAndStop(Class<? extends ListActivity> screen, String title) {
        RadioTestSupport t = new RadioTestSupport();
        ListActivity a = t.open(screen).get();
        // The cache file is named after the screen's simple class name plus _playlist.json and is
        // written during the first open.
        assertTrue(new File(a.getFilesDir(), screen.getSimpleName() + "_playlist.json").exists());
        int row = RadioTestSupport.indexOf(a.getListAdapter(), title);
        shadowOf(a.getListView()).performItemClick(row);
        // Pumping delivers the play intent to the shared AudioService before its state is read.
        t.pump();
        assertEquals(PlaybackState.Playing, t.service.getState());
        assertEquals(title, ((TextView) a.findViewById(R.id.track_title)).getText().toString());
        a.findViewById(R.id.stop).performClick();
        t.pump();
        assertEquals(PlaybackState.Stopped, t.service.getState());
        return a;
    }

    @Test
    public void radio44659PlaysAndStopsAStation() {
        Radio44659 a = (Radio44659) playAndStop(Radio44659.class, "Rock Radio");
        RadioTestSupport.tapIndicators(a, () -> a.playlist);
    }

    @Test
    public void radio44659BoundAgainWhilePausedStaysPaused() {
        RadioTestSupport t = new RadioTestSupport();
        ActivityController<Radio44659> c = t.open(Radio44659.class);
        Radio44659 a = c.get();
        shadowOf(a.getListView()).performItemClick(RadioTestSupport.indexOf(a.getListAdapter(), "Rock Radio"));
        t.pump();
        a.findViewById(R.id.pause).performClick();
        t.pump();
        // Stopping and restarting unbinds and rebinds the screen, and the service must stay Paused
        // instead of being started again by the new binding.
        c.pause().stop().start().resume();
        t.pump();
        assertEquals(PlaybackState.Paused, t.service.getState());
    }

    @Test
    public void radio44660PlaysAndStopsAStation() {
        Radio44660 a = (Radio44660) playAndStop(Radio44660.class, "Folk Radio");
        RadioTestSupport.tapIndicators(a, () -> a.playlist);
    }
}
