/*
 * Persists an AudioCacheMap that arrives as a Parcelable extra. Each entry becomes a JSON object
 * in an items array, and the whole document is written in one go to private app storage. The field
 * names and extra keys are the ones AudioCacheLoader reads back, so the two services form one save
 * and load pair.
 */
package com.mivorio.dev304875.app305576;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the audio cache map given in AUDIO_CACHE to the app's file FILENAME as JSON, and
 * broadcasts SAVED, ERROR (write failure) or CANCELLED (missing extras), each with FILENAME.
 */
public class AudioCacheSaver extends IntentService {
    /**
     * The same keys are used for requests and for the broadcasts of both cache services.
     */
    static final String EXTRA_FILENAME = "com.mivorio.dev304875.app305576.extra.FILENAME";
    static final String EXTRA_AUDIO_CACHE = "com.mivorio.dev304875.app305576.extra.AUDIO_CACHE";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra(EXTRA_FILENAME);
        AudioCacheMap cache = intent.getParcelableExtra(EXTRA_AUDIO_CACHE);
        if (fileName == null || fileName.length() == 0 || cache == null) {
            broadcast("CANCELLED", fileName);
            return;
        }
        try {
            JSONArray items = new JSONArray();
            // The JSON is built in full before the file is opened, so a JSONException leaves the
            // previous file untouched.
            for (CacheItem item : cache.getItems()) {
                items.put(new JSONObject().put("uri", item.uri).put("path", item.path)
                        .put("downloaded", item.downloaded).put("status", item.status.name())
                        .put("progress", item.progress));
            }
            // MODE_PRIVATE truncates an existing file, so this write replaces the earlier cache
            // completely.
            OutputStream out = openFileOutput(fileName, MODE_PRIVATE);
            try {
                out.write(new JSONObject().put("items", items).toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            broadcast("SAVED", fileName);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            broadcast("ERROR", fileName);
        }
    }

    private void broadcast(String what, String fileName) {
        // The action is the class-qualified prefix plus SAVED, ERROR or CANCELLED.
        Intent intent = new Intent("com.mivorio.dev304875.app305576.AudioCacheSaver.broadcast." + what);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        sendBroadcast(intent);
    }
}
