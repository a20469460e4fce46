/*
 * Restores the map that AudioCacheSaver writes. It reads the whole private file into memory,
 * parses the JSON object's items array back into CacheItem entries and sends the outcome as a
 * broadcast. Both services use the same extra keys and the same field names (uri, path,
 * downloaded, status, progress), so a change on one side must be made on the other.
 */
package com.mivorio.dev304875.app305576;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the audio cache map from the app's file FILENAME and broadcasts LOADED with FILENAME and
 * AUDIO_CACHE. A missing file loads as an empty map; an unreadable or corrupt one gives ERROR, and
 * a missing FILENAME gives CANCELLED.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra(AudioCacheSaver.EXTRA_FILENAME);
        // An empty name counts as missing, and the value received is echoed back with CANCELLED.
        if (fileName == null || fileName.length() == 0) {
            broadcast("CANCELLED", fileName, null);
            return;
        }
        AudioCacheMap cache = new AudioCacheMap();
        try {
            InputStream in = openFileInput(fileName);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Reads in 4096-byte chunks until read returns -1, and the finally closes the stream
            // even when a read throws.
            try {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            JSONArray items = new JSONObject(bytes.toString("UTF-8")).getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject o = items.getJSONObject(i);
                CacheItem item = new CacheItem(o.getString("uri"));
                item.path = o.getString("path");
                item.downloaded = o.getBoolean("downloaded");
                // valueOf throws IllegalArgumentException for an unknown status name, and the
                // catch below turns that into ERROR.
                item.status = CacheState.valueOf(o.getString("status"));
                item.progress = o.getInt("progress");
                // Entries are keyed by uri, so when a uri appears twice in the file the later
                // entry wins.
                cache.putItem(item);
            }
        } catch (FileNotFoundException e) {
            // Nothing saved yet: the empty map.
        } catch (IOException | JSONException | IllegalArgumentException e) {
            // A failure part-way drops the entries already built, and ERROR carries no map.
            e.printStackTrace();
            broadcast("ERROR", fileName, null);
            return;
        }
        broadcast("LOADED", fileName, cache);
    }

    private void broadcast(String what, String fileName, AudioCacheMap cache) {
        // The action is the class-qualified prefix plus the outcome word, so a receiver must match
        // the whole string.
        Intent intent = new Intent("com.mivorio.dev304875.app305576.AudioCacheLoader.broadcast." + what);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(AudioCacheSaver.EXTRA_FILENAME, fileName);
        if (cache != null) {
            intent.putExtra(AudioCacheSaver.EXTRA_AUDIO_CACHE, cache);
        }
        sendBroadcast(intent);
    }
}
