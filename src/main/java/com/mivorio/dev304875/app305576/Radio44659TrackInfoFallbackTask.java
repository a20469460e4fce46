/*
 * Shows track info for one AudioItem from the item's own data alone. It closes the progress
 * dialog, sets title and description from the item, blanks the other trackInfo fields, then opens
 * the track info dialog.
 */
package com.mivorio.dev304875.app305576;

final class Radio44659TrackInfoFallbackTask implements Runnable {
    final Radio44659 radio;
    final AudioItem item;

    Radio44659TrackInfoFallbackTask(final Radio44659 radio, final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(Radio44659.DIALOG_TRACK_INFO_PROGRESS);
        this.radio.hideRefreshProgress();
        // Unlike the metadata and stream paths, the position is saved here before the trackInfo
        // fields and showingTrackInfo change.
        this.radio.savePlaybackPosition();
        this.radio.trackInfoTitle = item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = item.getDescription();
        this.radio.updateNowPlaying();
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(Radio44659.DIALOG_TRACK_INFO);
        AnalyticsTracker.trackLegacyEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
