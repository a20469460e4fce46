/*
 * Immutable description of one playable track, passed between screens and AudioService as a
 * Parcelable. The constructor replaces every null argument, so getters never return null and the
 * comparisons need no null checks. isSameAs identifies a track for playback by uri, title and
 * source, while equals also compares the descriptive fields. hashCode uses only uri and title,
 * which keeps it consistent with both.
 */
package com.mivorio.dev304875.app305576;

import android.os.Parcel;
import android.os.Parcelable;

public final class AudioItem implements Parcelable {
    /**
     * Holds the same values the constructor produces when every argument is null.
     */
    private static final AudioItem EMPTY = new AudioItem("", "", "", AudioSource.ASSET, "", "", "");

    private final String title;
    private final String description;
    private final String uri;
    private final AudioSource source;
    private final String album;
    private final String artist;
    private final String year;

    AudioItem(String title, String description, String uri, AudioSource source, String album, String artist, String year) {
        this.title = title == null ? "" : title;
        this.description = description == null ? "" : description;
        this.uri = uri == null ? "" : uri;
        // A null source falls back to ASSET, so isAsset is true for such an item.
        this.source = source == null ? AudioSource.ASSET : source;
        this.album = album == null ? "" : album;
        this.artist = artist == null ? "" : artist;
        this.year = year == null ? "" : year;
    }

    static AudioItem empty() {
        return EMPTY;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getUri() {
        return this.uri;
    }

    public final AudioSource getAudioSource() {
        return this.source;
    }

    public final String getAlbum() {
        return this.album;
    }

    public final String getArtist() {
        return this.artist;
    }

    public final String getYear() {
        return this.year;
    }

    public final boolean isAsset() {
        return this.source == AudioSource.ASSET;
    }

    public final boolean isDownloadable() {
        return this.source == AudioSource.REMOTE;
    }

    public final boolean shareIncludesUri() {
        return this.source.isLiveStream();
    }

    public final boolean isSameAs(AudioItem other) {
        return other != null && this.uri.equals(other.uri) && this.title.equals(other.title)
                && this.source == other.source;
    }

    static boolean isSameItem(AudioItem a, AudioItem b) {
        // Two nulls count as the same item, and a null with a non-null never does.
        return a == null ? b == null : a.isSameAs(b);
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof AudioItem)) {
            return false;
        }
        AudioItem other = (AudioItem) o;
        // Builds on isSameAs, so equal items must match on uri, title and source as well as
        // description, album, artist and year.
        return isSameAs(other) && this.description.equals(other.description) && this.album.equals(other.album)
                && this.artist.equals(other.artist) && this.year.equals(other.year);
    }

    @Override
    public final int hashCode() {
        // Example: uri "a" has hash 97 and title "" has hash 0, which gives 97 * 31 + 0 = 3007.
        return this.uri.hashCode() * 31 + this.title.hashCode();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeString(this.title);
        out.writeString(this.description);
        out.writeString(this.uri);
        // The source goes out as its enum name and comes back through valueOf, and the fields must
        // be read in this exact order.
        out.writeString(this.source.name());
        out.writeString(this.album);
        out.writeString(this.artist);
        out.writeString(this.year);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // Java evaluates the arguments left to right, so the reads follow the write order, and
            // the constructor applies its null defaults again.
            return new AudioItem(in.readString(), in.readString(), in.readString(),
                    AudioSource.valueOf(in.readString()), in.readString(), in.readString(), in.readString());
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
