/*
 * Holds an ordered list of audio items along with shuffle, repeat, current-position and
 * playback-state settings, and steps through the items with moveToNext and moveToPrevious. The
 * constructor and every setter replace null with a default and turn an out-of-range index into -1.
 * Callers can therefore rely on non-null modes and on currentIndex being either -1 or a valid
 * position. Modes, index and state are volatile, so a change made on one thread is seen on
 * another, while id, texts and the item list are fixed at construction. The object moves between
 * components as a Parcelable, writing and reading its fields in one fixed order.
 */
package com.mivorio.dev304875.app305576;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class Playlist implements Parcelable {
    /**
     * Shared by all playlists for shuffle picks.
     */
    private static final Random RANDOM = new Random();

    private final String id;
    private final String owner;
    private final String title;
    private final String description;
    private final List<AudioItem> items;
    private final ExpandMode expandMode;
    private volatile ShuffleMode shuffleMode;
    private volatile RepeatMode repeatMode;
    private volatile int currentIndex;
    private volatile PlaybackState state;

    /**
     * Package-private; instances come from PlaylistBuilder, PlaylistSerializer or the parcel
     * creator. The item list is copied, so later changes to the caller's list do not reach this
     * playlist.
     */
    Playlist(String id, String owner, String title, String description, List<AudioItem> items,
            ExpandMode expandMode, ShuffleMode shuffleMode, RepeatMode repeatMode, int currentIndex, PlaybackState state) {
        this.id = id == null ? "" : id;
        this.owner = owner == null ? "" : owner;
        this.title = title == null ? "" : title;
        this.description = description == null ? "" : description;
        this.items = new ArrayList<AudioItem>(items);
        this.expandMode = expandMode == null ? ExpandMode.NONE : expandMode;
        this.shuffleMode = shuffleMode == null ? ShuffleMode.SEQUENTIAL : shuffleMode;
        this.repeatMode = repeatMode == null ? RepeatMode.OFF : repeatMode;
        // This check must follow the assignment of items, because isValidIndex reads its size;
        // with three items, 3 or -5 both become -1.
        this.currentIndex = isValidIndex(currentIndex) ? currentIndex : -1;
        this.state = state == null ? PlaybackState.Stopped : state;
    }

    /**
     * Answers whether any entry of the resource arrays would be expanded, pairing files[i] with
     * types[i] and using an empty type where the types array is shorter. The files array sets the
     * count, so an empty files array gives false.
     */
    static boolean isExpandable(Context context, int typesResId, int filesResId) {
        Resources res = context.getResources();
        String[] types = res.getStringArray(typesResId);
        String[] files = res.getStringArray(filesResId);
        for (int i = 0; i < files.length; i++) {
            if (AudioSource.fromType(i < types.length ? types[i] : "", files[i]).isExpandable()) {
                return true;
            }
        }
        return false;
    }

    public final String getId() {
        return this.id;
    }

    public final String getActivityClassName() {
        return this.owner;
    }

    /**
     * Returns the same value as getId.
     */
    public final String getAudioFolder() {
        return this.id;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getDescription() {
        return this.description;
    }

    public final int size() {
        return this.items.size();
    }

    /**
     * Returns null rather than throwing for an index outside 0..size-1, including -1 when nothing
     * is current.
     */
    public final AudioItem getItem(int index) {
        return isValidIndex(index) ? this.items.get(index) : null;
    }

    /**
     * Returns an empty string for an invalid index.
     */
    public final String getUriAt(int index) {
        return isValidIndex(index) ? this.items.get(index).getUri() : "";
    }

    public final AudioItem getCurrentItem() {
        return getItem(this.currentIndex);
    }

    public final int getCurrentIndex() {
        return this.currentIndex;
    }

    public final void setCurrentIndex(int index) {
        this.currentIndex = isValidIndex(index) ? index : -1;
    }

    public final boolean isValidIndex(int index) {
        return index >= 0 && index < this.items.size();
    }

    /**
     * Always false for -1, so no row counts as current when nothing is selected.
     */
    public final boolean isCurrentIndex(int index) {
        return index != -1 && index == this.currentIndex;
    }

    /**
     * Linear scan with AudioItem.isSameAs; the first match wins, so duplicates give the lowest
     * index, and no match gives -1.
     */
    public final int indexOfItem(AudioItem item) {
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).isSameAs(item)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Exact, case-sensitive URI comparison; the first match wins.
     */
    public final int indexOfUri(String uri) {
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    public final boolean isSamePlaylist(Playlist other) {
        // A playlist with an empty id never counts as the same as another, even one that also has
        // an empty id.
        return other != null && this.id.length() > 0 && this.id.equals(other.id);
    }

    /**
     * Returns the internal list itself, so changes made through it alter this playlist.
     */
    final List<AudioItem> getItems() {
        return this.items;
    }

    public final ExpandMode getExpandMode() {
        return this.expandMode;
    }

    public final ShuffleMode getShuffleMode() {
        return this.shuffleMode;
    }

    public final void setShuffleMode(ShuffleMode mode) {
        this.shuffleMode = mode == null ? ShuffleMode.SEQUENTIAL : mode;
    }

    public final RepeatMode getRepeatMode() {
        return this.repeatMode;
    }

    public final void setRepeatMode(RepeatMode mode) {
        this.repeatMode = mode == null ? RepeatMode.OFF : mode;
    }

    public final PlaybackState getPlaybackState() {
        return this.state;
    }

    public final void setPlaybackState(PlaybackState state) {
        this.state = state == null ? PlaybackState.Stopped : state;
    }

    /**
     * Moves to the track that follows the current one and answers whether there is one to play.
     * A completed track repeats under ONE_TRACK; the end wraps under ALL_TRACKS or a manual skip.
     */
    public final boolean moveToNext(TrackChangeReason reason) {
        int size = this.items.size();
        // An empty list has no current item, so the index is reset to -1 before answering.
        if (size == 0) {
            this.currentIndex = -1;
            return false;
        }
        // Only a finished track repeats under ONE_TRACK; the index stays as it is, and a manual
        // skip still advances.
        if (reason == TrackChangeReason.COMPLETED && this.repeatMode == RepeatMode.ONE_TRACK && isValidIndex(this.currentIndex)) {
            return true;
        }
        // With a single item, shuffle falls through to sequential stepping, which wraps back to 0.
        if (this.shuffleMode == ShuffleMode.SHUFFLE && size > 1) {
            // Draws among the size-1 other positions and shifts draws at or above the current one
            // up by one, so the same track never plays twice in a row: with size 5 and current 2,
            // draws 0,1,2,3 map to 0,1,3,4.
            int next = RANDOM.nextInt(size - 1);
            this.currentIndex = next >= this.currentIndex ? next + 1 : next;
            return true;
        }
        int next = this.currentIndex + 1;
        if (next >= size) {
            // Past the end, playback stops only when repeat is OFF and the move was not a manual
            // skip; otherwise it wraps to 0. With 4 items and current 3, a completed track under
            // OFF returns false and leaves the index at 3.
            if (this.repeatMode == RepeatMode.OFF && reason != TrackChangeReason.MANUAL) {
                return false;
            }
            next = 0;
        }
        this.currentIndex = next;
        return true;
    }

    public final boolean moveToPrevious() {
        int size = this.items.size();
        if (size == 0) {
            this.currentIndex = -1;
            return false;
        }
        // Wraps from the first item, or from -1 when nothing is current, to the last one; with 4
        // items, 0 goes to 3. Shuffle and repeat modes play no part here.
        this.currentIndex = this.currentIndex <= 0 ? size - 1 : this.currentIndex - 1;
        return true;
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof Playlist)) {
            return false;
        }
        Playlist other = (Playlist) o;
        // Equality ignores title, modes, index and state; hashCode combines the same two fields,
        // so equal playlists hash alike.
        return this.id.equals(other.id) && this.items.equals(other.items);
    }

    @Override
    public final int hashCode() {
        return this.id.hashCode() * 31 + this.items.hashCode();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // The field order here must match createFromParcel exactly; enums are written as their
        // names.
        out.writeString(this.id);
        out.writeString(this.owner);
        out.writeString(this.title);
        out.writeString(this.description);
        out.writeTypedList(this.items);
        out.writeString(this.expandMode.name());
        out.writeString(this.shuffleMode.name());
        out.writeString(this.repeatMode.name());
        out.writeInt(this.currentIndex);
        out.writeString(this.state.name());
    }

    public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel in) {
            String id = in.readString();
            String owner = in.readString();
            String title = in.readString();
            String description = in.readString();
            List<AudioItem> items = in.createTypedArrayList(AudioItem.CREATOR);
            // valueOf throws IllegalArgumentException for an unknown name, so both sides must
            // share the same enum constants. Arguments are evaluated left to right, which matches
            // the write order.
            return new Playlist(id, owner, title, description, items, ExpandMode.valueOf(in.readString()),
                    ShuffleMode.valueOf(in.readString()), RepeatMode.valueOf(in.readString()), in.readInt(),
                    PlaybackState.valueOf(in.readString()));
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };
}
