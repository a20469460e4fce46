/*
 * Turns a stream status reply for one AudioItem into Radio44659's track info. It closes the
 * progress dialog, fills trackInfo fields from the item and status, saves the playback position
 * and opens the track info dialog. A null or empty status keeps the item's title and no stream
 * details.
 */
package com.mivorio.dev304875.app305576;

final class Radio44659StreamStatusCallback implements MetadataCallback {
    final Radio44659 radio;
    final AudioItem item;

    Radio44659StreamStatusCallback(final Radio44659 radio, final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onStreamStatus(final StreamStatus status) {
        this.radio.removeDialog(Radio44659.DIALOG_TRACK_INFO_PROGRESS);
        this.radio.hideRefreshProgress();
        // Identity comparison: only null or the exact StreamStatus.empty() instance lands here.
        if (status == null || status == StreamStatus.empty()) {
            this.radio.trackInfoTitle = item.getTitle();
            this.radio.trackInfoShoutcast = "";
        } else {
            final String lineSeparator = System.getProperty("line.separator");
            if (status.getSongTitle().length() > 0) {
                // E.g. item "Station" and song "Song" give "Station", a blank line, then "Song".
                this.radio.trackInfoTitle = this.item.getTitle() + lineSeparator + lineSeparator + status.getSongTitle();
            } else {
                this.radio.trackInfoTitle = this.item.getTitle();
            }
            // Five lines: online or offline (nonzero status means online), current and unique
            // listeners, peak, max listeners, then bitrate.
            this.radio.trackInfoShoutcast = (status.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline)) + lineSeparator + this.radio.getString(R.string.metadata_current_listeners, Integer.valueOf(status.getCurrentListeners()), Integer.valueOf(status.getUniqueListeners())) + lineSeparator + this.radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(status.getPeakListeners())) + lineSeparator + this.radio.getString(R.string.metadata_max_listeners, Integer.valueOf(status.getMaxListeners())) + lineSeparator + this.radio.getString(R.string.metadata_bitrate, Integer.valueOf(status.getBitrate()));
        }
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoDescription = this.item.getDescription();

        this.radio.updateNowPlaying();
        this.radio.showingTrackInfo = true;
        this.radio.savePlaybackPosition();
        this.radio.showDialog(Radio44659.DIALOG_TRACK_INFO);
        AnalyticsTracker.trackLegacyEvent("Radio", "Show Track Info", "7.html");
    }
}
