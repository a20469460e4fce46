/*
 * Holds six immutable tag strings for one media source, set once through the constructor.
 */
package com.mivorio.dev304875.app305576;

/**
 * Tags read from one media source. Any value may be null when the source has no such tag.
 */
final class MediaInfo {
    /**
     * One shared all-null instance; empty() returns this same object on every call, so it can be
     * compared by reference.
     */
    private static final MediaInfo EMPTY = new MediaInfo(null, null, null, null, null, null);

    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    private final String duration;
    private final String genre;

    /**
     * Each argument is stored as given, null included.
     */
    MediaInfo(String title, String artist, String album, String year, String duration, String genre) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.duration = duration;
        this.genre = genre;
    }

    static MediaInfo empty() {
        return EMPTY;
    }

    String getTitle() {
        return title;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }
}
