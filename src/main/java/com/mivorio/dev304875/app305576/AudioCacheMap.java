/*
 * Keeps one cache entry per audio URI and travels between components as a Parcelable, for example
 * through AudioCacheLoader and AudioCacheSaver. Setters create an entry for an unknown URI on
 * first write. Reads for an unknown URI answer from CacheItem.empty() and add nothing. Only
 * setStatus calls the listener, and it makes that call after releasing the lock.
 */
package com.mivorio.dev304875.app305576;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cache map. Access is synchronized, because the refresh tasks change it off the main thread.
 * The listener is told of status changes and is not parcelled.
 */
class AudioCacheMap implements CacheStore, Parcelable {
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    private final Map<String, CacheItem> items = new HashMap<String, CacheItem>();
    private CacheListener listener;

    AudioCacheMap() {
    }

    /** A snapshot of the entries, for saving. */
    synchronized List<CacheItem> getItems() {
        // Copies the references so the caller can iterate without holding the lock, but the
        // CacheItem objects are still the live ones.
        return new ArrayList<CacheItem>(items.values());
    }

    /** Adds or replaces an entry, for loading. */
    synchronized void putItem(CacheItem item) {
        items.put(item.uri, item);
    }

    /**
     * It does not synchronize itself, so callers must already hold the lock. A new URI gets a
     * blank entry that is stored at once, which is how every setter registers a URI.
     */
    private CacheItem obtain(String uri) {
        CacheItem item = items.get(uri);
        if (item == null) {
            item = new CacheItem(uri);
            items.put(uri, item);
        }
        return item;
    }

    @Override
    public synchronized CacheItem getItem(String uri) {
        CacheItem item = items.get(uri);
        // An unknown URI gets the empty item instead of null and is not stored, so containsItem
        // stays false for it.
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public String getCacheDirPath() {
        return Environment.getExternalStorageDirectory()
                + "/Android/data/com.mivorio.dev304875.app305576/files/audio_cache";
    }

    @Override
    public synchronized void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void setProgress(String uri, int progress) {
        obtain(uri).progress = progress;
    }

    @Override
    public void setItemState(String uri, int progress, CacheState status) {
        // Progress is written under the lock, and setStatus then takes the lock again, so the two
        // updates are not one atomic step.
        synchronized (this) {
            obtain(uri).progress = progress;
        }
        setStatus(uri, status);
    }

    @Override
    public void setStatus(String uri, CacheState status) {
        CacheListener l;
        synchronized (this) {
            obtain(uri).status = status;
            // The listener is copied inside the lock and called after it is released, so the
            // callback never runs while the map is locked.
            l = listener;
        }
        if (l != null) {
            l.onStatusChanged(uri, status);
        }
    }

    @Override
    public synchronized void setPath(String uri, String path) {
        obtain(uri).path = path;
    }

    @Override
    public synchronized void setDownloaded(String uri, boolean downloaded) {
        obtain(uri).downloaded = downloaded;
    }

    @Override
    public synchronized boolean containsItem(String uri) {
        return items.containsKey(uri);
    }

    @Override
    public synchronized boolean isCached(String uri) {
        // The lock is re-entrant, so calling the synchronized getItem from here does not block.
        return getItem(uri).isDownloaded();
    }

    @Override
    public synchronized CacheState getStatus(String uri) {
        return getItem(uri).getStatus();
    }

    @Override
    public synchronized String getPath(String uri) {
        return getItem(uri).getPath();
    }

    @Override
    public String getFileName(String path) {
        // Keeps everything after the last slash; with no slash lastIndexOf gives -1 and the whole
        // path comes back.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The cache folder, a hex hash of the URI and the extension the URI's file name has. */
    @Override
    public String createPath(String uri) {
        // For a URI whose guessed name is song.mp3, the dot is found and .mp3 is appended to the
        // hex hash; a guessed name with no dot adds no extension.
        String name = URLUtil.guessFileName(uri, null, null);
        int dot = name.lastIndexOf('.');
        return getCacheDirPath() + "/" + Integer.toHexString(uri.hashCode()) + (dot >= 0 ? name.substring(dot) : "");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only the entries are written and the listener is left out, so an unparcelled map starts
        // without one.
        out.writeTypedList(getItems());
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            AudioCacheMap map = new AudioCacheMap();
            // Entries are rebuilt through putItem, so the order that getItems produced does not
            // matter.
            for (CacheItem item : in.createTypedArrayList(CacheItem.CREATOR)) {
                map.putItem(item);
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
