/*
 * Acts as the Android host for the radio tests. The constructor creates one AudioService and
 * registers its binder, so a bindService to that component receives it. It also makes every media
 * source report a ten-minute duration. open builds a screen and pumps. pump idles the main looper
 * and delivers each started service intent, either to the shared AudioService or to a freshly
 * built IntentService, logging every action in handled.
 */
package com.mivorio.dev304875.app305576;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Does the host's part for the radio tests: the real AudioService is handed to the screens' bind
 * calls, and the intents the app starts are delivered to their services.
 */
final class RadioTestSupport {
    final Application app = RuntimeEnvironment.getApplication();
    final AudioService service;
    /**
     * Holds the action of every intent pump delivered, in order, for tests to search or clear.
     */
    final List<String> handled = new ArrayList<String>();

    RadioTestSupport() {
        // Any source gets a 600000 ms duration and no preparation delay, so players prepare
        // without real media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        service = Robolectric.buildService(AudioService.class).create().get();
        // This is registered before any screen opens, so the screen's bind connects to this one
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                service.onBind(new Intent()));
    }

    <T extends Activity> ActivityController<T> open(Class<T> cls) {
        ActivityController<T> controller = Robolectric.buildActivity(cls).setup();
        pump();
        return controller;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    void pump() {
        shadowOf(Looper.getMainLooper()).idle();
        // The loop continues until no started intent remains, since handling one intent may start
        // others.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            handled.add(i.getAction());
            String cls = i.getComponent().getClassName();
            // AudioService intents go to the single shared instance, so its state carries over
            // between calls. Any other component is built as an IntentService and runs once,
            // synchronously.
            if (cls.equals(AudioService.class.getName())) {
                service.onStartCommand(i, 0, 1);
            } else {
                try {
                    Robolectric.buildIntentService((Class) Class.forName(cls), i).create().handleIntent();
                } catch (ClassNotFoundException e) {
                    // A component class that cannot be found fails the test instead of being
                    // skipped.
                    throw new AssertionError(e);
                }
            }
            // Idling after each delivery runs what that intent posted before the next one is
            // taken.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Serves each path given as path, body pairs on an ephemeral 127.0.0.1 port. */
    static HttpServer serve(String... pathsAndBodies) throws Exception {
        // Port 0 asks the system for a free port, which base reads back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (int k = 0; k < pathsAndBodies.length; k += 2) {
            // The arguments alternate path and body, so an odd count throws
            // ArrayIndexOutOfBoundsException.
            final byte[] body = pathsAndBodies[k + 1].getBytes("UTF-8");
            server.createContext(pathsAndBodies[k], exchange -> {
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            });
        }
        server.start();
        return server;
    }

    /**
     * Titles must match exactly. A missing title fails with its name in the message.
     */
    static int indexOf(ListAdapter adapter, String title) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (title.equals(((AudioItem) adapter.getItem(i)).getTitle())) {
                return i;
            }
        }
        throw new AssertionError(title + " not listed");
    }

    /** Taps the shuffle indicator twice and the repeat indicator three times, checking each mode. */
    static void tapIndicators(Activity a, Supplier<Playlist> playlist) {
        // Bare views carrying only the indicator ids are passed to the screen's onClick, so the
        // screen must choose its action by view id.
        View shuffle = new View(a);
        shuffle.setId(R.id.indicator_shuffle_box);
        View repeat = new View(a);
        repeat.setId(R.id.indicator_repeat_box);
        ((View.OnClickListener) a).onClick(shuffle);
        assertEquals(ShuffleMode.SHUFFLE, playlist.get().getShuffleMode());
        ((View.OnClickListener) a).onClick(shuffle);
        assertEquals(ShuffleMode.SEQUENTIAL, playlist.get().getShuffleMode());
        // Three taps must cycle OFF, ONE_TRACK, ALL_TRACKS and back to OFF, so the playlist must
        // start with repeat OFF.
        for (RepeatMode expected : new RepeatMode[] {RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF}) {
            ((View.OnClickListener) a).onClick(repeat);
            assertEquals(expected, playlist.get().getRepeatMode());
        }
    }

    static String base(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
}
