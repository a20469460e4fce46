/*
 * Converts a Playlist to and from a JSON file in app-private storage. save writes an object
 * holding a millisecond timestamp and the playlist with its settings and items. load parses that
 * same layout back into a new Playlist, which toPlaylist then returns. Both record progress in a
 * volatile JobState: RUNNING while working, then DONE, or FAILED when the JSON cannot be built or
 * parsed. load stops early if the state is set to CANCELLED. The key names in save and load must
 * stay in step.
 */
package com.mivorio.dev304875.app305576;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes a Playlist as JSON in the app's files directory, stamped with the time of the
 * save.
 */
final class PlaylistSerializer {
    /**
     * Set by save to the write time and by load to the stored value.
     */
    long timestamp;
    volatile JobState state = JobState.PENDING;
    private Playlist playlist;

    PlaylistSerializer() {
    }

    PlaylistSerializer(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Reads the whole file into memory before parsing. A missing file or read error propagates as
     * IOException, with the state left at RUNNING.
     */
    final void load(Context context, String filename) throws IOException {
        this.state = JobState.RUNNING;
        InputStream in = context.openFileInput(filename);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            byte[] b = new byte[8192];
            // The CANCELLED state is checked between 8 KB chunks; a cancelled load returns without
            // parsing and keeps the previous playlist.
            for (int n; (n = in.read(b)) > 0 && this.state != JobState.CANCELLED; ) {
                buf.write(b, 0, n);
            }
        } finally {
            in.close();
        }
        if (this.state == JobState.CANCELLED) {
            return;
        }
        try {
            JSONObject json = new JSONObject(buf.toString("UTF-8"));
            // Required keys are read with get*, so a missing timestamp, playlist, items list, item
            // type, mode or state ends in FAILED. Optional text fields default to empty strings
            // and currentIndex defaults to -1.
            this.timestamp = json.getLong("timestamp");
            JSONObject p = json.getJSONObject("playlist");
            JSONArray array = p.getJSONArray("items");
            List<AudioItem> items = new ArrayList<AudioItem>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                items.add(new AudioItem(o.optString("title"), o.optString("description"), o.optString("uri"),
                        AudioSource.valueOf(o.getString("type")), o.optString("album"), o.optString("artist"),
                        o.optString("year")));
            }
            this.playlist = new Playlist(p.optString("id"), p.optString("owner"), p.optString("title"),
                    p.optString("description"), items, ExpandMode.valueOf(p.getString("expandMode")),
                    ShuffleMode.valueOf(p.getString("shuffleMode")), RepeatMode.valueOf(p.getString("repeatMode")),
                    p.optInt("currentIndex", -1), PlaybackState.valueOf(p.getString("state")));
            this.state = JobState.DONE;
        } catch (JSONException e) {
            this.state = JobState.FAILED;
        } catch (IllegalArgumentException e) {
            this.state = JobState.FAILED;
        }
    }

    /**
     * Returns null, until a load succeeds, when the no-arg constructor was used; the context is
     * not used.
     */
    final Playlist toPlaylist(Context context) {
        return this.playlist;
    }

    /**
     * Needs a playlist passed to the constructor or loaded earlier. Writes in MODE_PRIVATE,
     * replacing any file of the same name.
     */
    final void save(Context context, String filename) throws IOException {
        this.state = JobState.RUNNING;
        String text;
        try {
            JSONObject p = new JSONObject();
            p.put("id", this.playlist.getId());
            p.put("owner", this.playlist.getActivityClassName());
            p.put("title", this.playlist.getTitle());
            p.put("description", this.playlist.getDescription());
            p.put("expandMode", this.playlist.getExpandMode().name());
            p.put("shuffleMode", this.playlist.getShuffleMode().name());
            p.put("repeatMode", this.playlist.getRepeatMode().name());
            p.put("currentIndex", this.playlist.getCurrentIndex());
            p.put("state", this.playlist.getPlaybackState().name());
            JSONArray items = new JSONArray();
            for (AudioItem item : this.playlist.getItems()) {
                JSONObject o = new JSONObject();
                o.put("title", item.getTitle());
                o.put("description", item.getDescription());
                o.put("uri", item.getUri());
                o.put("type", item.getAudioSource().name());
                o.put("album", item.getAlbum());
                o.put("artist", item.getArtist());
                o.put("year", item.getYear());
                items.put(o);
            }
            p.put("items", items);
            this.timestamp = System.currentTimeMillis();
            text = new JSONObject().put("timestamp", this.timestamp).put("playlist", p).toString();
        } catch (JSONException e) {
            this.state = JobState.FAILED;
            // A JSON failure is marked FAILED and surfaces as IOException, so callers handle one
            // exception type.
            throw new IOException(e);
        }
        OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
        this.state = JobState.DONE;
    }

    final boolean isCancelled() {
        return this.state == JobState.CANCELLED;
    }

    final boolean hasFailed() {
        return this.state == JobState.FAILED;
    }

    final boolean isPending() {
        return this.state == JobState.PENDING;
    }

    final boolean isRunning() {
        return this.state == JobState.RUNNING;
    }
}
