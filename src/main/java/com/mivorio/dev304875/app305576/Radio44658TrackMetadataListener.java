/*
 * Turns media metadata for one AudioItem into Radio44658's track info. It closes the loading
 * dialog, takes title and description from the item and artist, album and year from the metadata.
 * It then saves state and opens the track info dialog.
 */
package com.mivorio.dev304875.app305576;

final class Radio44658TrackMetadataListener implements MetadataListener {
    final Radio44658 radio;
    final AudioItem item;

    Radio44658TrackMetadataListener(final Radio44658 radio, final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(final MediaInfo mediaInfo) {
        this.radio.removeDialog(Radio44658.GETTING_TRACK_INFO_DIALOG_ID);
        this.radio.hideRefreshProgress();
        this.radio.trackInfoTitle = item.getTitle();
        // Null metadata blanks artist, album and year, so values from an earlier item never
        // remain.
        if (mediaInfo != null) {
            this.radio.trackInfoArtist = mediaInfo.getArtist();
            this.radio.trackInfoAlbum = mediaInfo.getAlbum();
            this.radio.trackInfoYear = mediaInfo.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = item.getDescription();
        this.radio.updateNowPlaying();
        this.radio.showingTrackInfo = true;
        this.radio.savePlaybackState();
        this.radio.showDialog(Radio44658.TRACK_INFO_DIALOG_ID);
        AnalyticsTracker.trackLegacyEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
