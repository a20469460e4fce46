/*
 * Collects playlist fields through chained setters and parallel track arrays, then build() passes
 * them to the Playlist constructor, which copies the items and replaces null or invalid values.
 * addTracks may block on network reads for playlist entries. It honours cancel() from another
 * thread through a volatile state that moves from PENDING to RUNNING to DONE, or to CANCELLED,
 * after which build() returns null.
 */
package com.mivorio.dev304875.app305576;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist from the four parallel track arrays (files, titles, descriptions, types).
 * addTracks also expands each remote .m3u / .pls entry into the streams it lists.
 */
final class PlaylistBuilder {
    /**
     * Id and owner may be null here; the Playlist constructor turns null into an empty string.
     */
    private String id;
    private String owner;
    private String title = "";
    private String description = "";
    private ExpandMode expandMode = ExpandMode.NONE;
    private ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private int currentIndex = -1;
    private final List<AudioItem> items = new ArrayList<AudioItem>();
    private volatile JobState state = JobState.PENDING;

    /**
     * The context is not used; id and owner start empty.
     */
    PlaylistBuilder(Context context) {
        this("", "");
    }

    PlaylistBuilder(String id, String owner) {
        this.id = id;
        this.owner = owner;
    }

    final PlaylistBuilder setId(String id) {
        this.id = id;
        return this;
    }

    final PlaylistBuilder setOwner(String owner) {
        this.owner = owner;
        return this;
    }

    final PlaylistBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    final PlaylistBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    final PlaylistBuilder setExpandMode(ExpandMode mode) {
        this.expandMode = mode;
        return this;
    }

    final PlaylistBuilder setShuffleMode(ShuffleMode mode) {
        this.shuffleMode = mode;
        return this;
    }

    final PlaylistBuilder setRepeatMode(RepeatMode mode) {
        this.repeatMode = mode;
        return this;
    }

    final PlaylistBuilder setCurrentIndex(int index) {
        this.currentIndex = index;
        return this;
    }

    /**
     * Adds one item per files entry without fetching anything, even for playlist-type entries;
     * missing titles, descriptions or types become empty strings.
     */
    final PlaylistBuilder fromResources(Context context, int filesResId, int titlesResId, int descriptionsResId, int typesResId) {
        Resources res = context.getResources();
        String[] files = res.getStringArray(filesResId);
        String[] titles = res.getStringArray(titlesResId);
        String[] descriptions = res.getStringArray(descriptionsResId);
        String[] types = res.getStringArray(typesResId);
        for (int i = 0; i < files.length; i++) {
            this.items.add(new AudioItem(at(titles, i), at(descriptions, i), files[i],
                    AudioSource.fromType(at(types, i), files[i]), "", "", ""));
        }
        return this;
    }

    /**
     * Adds the tracks, fetching every playlist entry and adding the streams it lists in its
     * place. An entry that cannot be fetched or lists nothing is kept as a stream. cancel() is
     * honoured between entries.
     */
    final PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        // A cancel() that arrived before this call is kept, so the loop below does not run at all.
        if (this.state != JobState.CANCELLED) {
            this.state = JobState.RUNNING;
        }
        for (int i = 0; i < files.length && this.state != JobState.CANCELLED; i++) {
            AudioSource source = AudioSource.fromType(at(types, i), files[i]);
            if (source.isExpandable()) {
                List<String> streams = new ArrayList<String>();
                // A failed fetch, including a non-2xx reply, leaves the list empty, so the entry
                // is kept as one stream of its own URL. Each stream found becomes its own STREAM
                // item sharing the entry's title and description.
                try {
                    streams = readPlaylist(files[i]);
                } catch (IOException e) {
                    streams.clear();
                }
                if (streams.isEmpty()) {
                    streams.add(files[i]);
                }
                for (String stream : streams) {
                    this.items.add(new AudioItem(at(titles, i), at(descriptions, i), stream, AudioSource.STREAM, "", "", ""));
                }
            } else {
                this.items.add(new AudioItem(at(titles, i), at(descriptions, i), files[i], source, "", "", ""));
            }
        }
        return this;
    }

    /**
     * Fetches the file over HTTP with 10-second connect and read timeouts and returns the stream
     * URLs it lists, in file order. PLS parsing applies when the URL ends in .pls or once a
     * [playlist] line appears, and then only FileN= lines count. Otherwise every non-blank line
     * not starting with # is taken, as in M3U.
     */
    static List<String> readPlaylist(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        List<String> streams = new ArrayList<String>();
        try {
            // Any status outside 200..299 becomes an IOException, which addTracks handles by
            // keeping the entry itself.
            if (conn.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            boolean pls = url.toLowerCase().endsWith(".pls");
            for (String line; (line = reader.readLine()) != null; ) {
                line = line.trim();
                if (line.equalsIgnoreCase("[playlist]")) {
                    pls = true;
                } else if (pls) {
                    int eq = line.indexOf('=');
                    // The key must start with File (in any case) and have something between those
                    // four letters and the =: File1=a gives a, while File=a is skipped because its
                    // = sits at index 4.
                    if (eq > 4 && line.regionMatches(true, 0, "File", 0, 4)) {
                        streams.add(line.substring(eq + 1).trim());
                    }
                } else if (line.length() > 0 && !line.startsWith("#")) {
                    streams.add(line);
                }
            }
            reader.close();
        } finally {
            conn.disconnect();
        }
        return streams;
    }

    /**
     * Returns an empty string for a null or too-short array, so the arrays may differ in length;
     * files alone sets the count.
     */
    private static String at(String[] values, int i) {
        return values != null && i < values.length ? values[i] : "";
    }

    /**
     * A cancelled builder produces nothing. Otherwise the state becomes DONE and the playlist
     * starts Stopped.
     */
    final Playlist build() {
        if (this.state == JobState.CANCELLED) {
            return null;
        }
        this.state = JobState.DONE;
        return new Playlist(this.id, this.owner, this.title, this.description, this.items, this.expandMode,
                this.shuffleMode, this.repeatMode, this.currentIndex, PlaybackState.Stopped);
    }

    final void cancel() {
        this.state = JobState.CANCELLED;
    }

    final boolean isPending() {
        return this.state == JobState.PENDING;
    }

    final boolean isRunning() {
        return this.state == JobState.RUNNING;
    }

    final boolean isCancelled() {
        return this.state == JobState.CANCELLED;
    }
}
