package com.mivorio.dev304875.app305576;

import android.os.AsyncTask;

import java.io.File;

/** Deletes a cached file, and any part file left beside it, off the main thread. */
final class CacheDeleteTask extends AsyncTask<String, Void, Boolean> {
    private final CacheDeleteCallback callback;

    CacheDeleteTask(CacheDeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        File file = new File(paths[0]);
        new File(paths[0] + ".part").delete();
        return Boolean.valueOf(file.delete() || !file.exists());
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        callback.onResult(deleted.booleanValue());
    }
}
