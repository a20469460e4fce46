/*
 * Holds one audio cache entry and lets it travel as a Parcelable. writeToParcel and CREATOR must
 * write and read the same five fields in the same order: uri, path, downloaded flag, status name,
 * progress.
 */
package com.mivorio.dev304875.app305576;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One cache entry: the URI, the local file path, whether the file is downloaded, the state and
 * the saved playback progress.
 */
final class CacheItem implements Parcelable {
    /**
     * The same instance is returned by every empty() call.
     */
    private static final CacheItem EMPTY = new CacheItem("");

    final String uri;
    String path = "";
    boolean downloaded;
    CacheState status = CacheState.NONE;
    int progress;

    CacheItem(String uri) {
        this.uri = uri;
    }

    static CacheItem empty() {
        return EMPTY;
    }

    boolean isDownloaded() {
        return downloaded;
    }

    CacheState getStatus() {
        return status;
    }

    String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(path);
        // The flag travels as an int, 1 or 0, and reads back as true for any non-zero value.
        out.writeInt(downloaded ? 1 : 0);
        // The state is written by name, so on reading, valueOf throws if the name matches no
        // CacheState constant; renaming a constant breaks reading a parcel that holds the old
        // name.
        out.writeString(status.name());
        out.writeInt(progress);
    }

    public static final Parcelable.Creator<CacheItem> CREATOR = new Parcelable.Creator<CacheItem>() {
        @Override
        public CacheItem createFromParcel(Parcel in) {
            CacheItem item = new CacheItem(in.readString());
            item.path = in.readString();
            item.downloaded = in.readInt() != 0;
            item.status = CacheState.valueOf(in.readString());
            item.progress = in.readInt();
            return item;
        }

        @Override
        public CacheItem[] newArray(int size) {
            return new CacheItem[size];
        }
    };
}
