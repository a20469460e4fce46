/*
 * Reports from the external storage state whether the cache can be used. Reading also accepts a
 * read-only mount, while writing and general availability need a full read-write mount.
 */
package com.mivorio.dev304875.app305576;

import android.os.Environment;

/** The external storage states the audio cache needs. */
final class CacheSettings {

    private CacheSettings() {
    }

    static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    static boolean isCacheReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    static boolean isCacheWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
