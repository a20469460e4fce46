/*
 * Gathers the six tags through setters that each return this, so calls chain, and build turns them
 * into a MediaInfo. Unset tags stay null, and build can be called more than once.
 */
package com.mivorio.dev304875.app305576;

final class MediaInfoBuilder {
    private String title;
    private String artist;
    private String album;
    private String year;
    private String duration;
    private String genre;

    MediaInfoBuilder() {
    }

    MediaInfoBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    MediaInfoBuilder setArtist(String artist) {
        this.artist = artist;
        return this;
    }

    MediaInfoBuilder setAlbum(String album) {
        this.album = album;
        return this;
    }

    MediaInfoBuilder setYear(String year) {
        this.year = year;
        return this;
    }

    MediaInfoBuilder setDuration(String duration) {
        this.duration = duration;
        return this;
    }

    MediaInfoBuilder setGenre(String genre) {
        this.genre = genre;
        return this;
    }

    MediaInfo build() {
        // All six are Strings, so this order must match MediaInfo's constructor exactly; a swap
        // would still compile.
        return new MediaInfo(title, artist, album, year, duration, genre);
    }
}
