/*
 * Builds the track-info dialog contents for a stream from its status report, then closes the
 * hourglass dialog and shows the info dialog. Artist, album and year are always blank on this
 * path. When the status is null or the empty() instance, only the item's title and description are
 * shown.
 */
package com.mivorio.dev304875.app305576;

final class Radio44660StreamStatusCallback implements MetadataCallback {
  final Radio44660 radio;
  final AudioItem item;

  Radio44660StreamStatusCallback(Radio44660 radio, AudioItem item) {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onStreamStatus(StreamStatus status) {
    this.radio.removeDialog(Radio44660.TRACK_INFO_HOURGLASS_DIALOG);
    this.radio.hideRefreshing();
    if(status != null && status != StreamStatus.empty()) {
      String lineSeparator = System.getProperty("line.separator");
      // Example: item title "Station" and song "Song" give "Station", a blank line, then "Song".
      // An empty song title leaves just "Station".
      if(status.getSongTitle().length() > 0) {
        this.radio.trackInfoTitle = this.item.getTitle() + lineSeparator + lineSeparator + status.getSongTitle();
      } else {
        this.radio.trackInfoTitle = this.item.getTitle();
      }

      StringBuilder builder = new StringBuilder();
      String statusText;
      // Any nonzero status code counts as online.
      if(status.getStatus() != 0) {
        statusText = this.radio.getString(R.string.metadata_status_online);
      } else {
        statusText = this.radio.getString(R.string.metadata_status_offline);
      }

      // Five lines joined by the line separator, with none after the last: status, current and
      // unique listeners, peak, maximum and bitrate.
      this.radio.trackInfoShoutcast = builder.append(statusText).append(lineSeparator).append(this.radio.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(status.getCurrentListeners()), Integer.valueOf(status.getUniqueListeners())})).append(lineSeparator).append(this.radio.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(status.getPeakListeners())})).append(lineSeparator).append(this.radio.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(status.getMaxListeners())})).append(lineSeparator).append(this.radio.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(status.getBitrate())})).toString();
    } else {
      this.radio.trackInfoTitle = this.item.getTitle();
      this.radio.trackInfoShoutcast = "";
    }

    this.radio.trackInfoArtist = "";
    this.radio.trackInfoAlbum = "";
    this.radio.trackInfoYear = "";
    this.radio.trackInfoDescription = this.item.getDescription();
    this.radio.updateNowPlaying();
    this.radio.showingTrackInfo = true;
    // The position is saved after the fields are filled and before the dialog is shown.
    this.radio.savePosition();
    this.radio.showDialog(Radio44660.TRACK_INFO_DIALOG);
    AnalyticsTracker.trackLegacyEvent("Radio", "Show Track Info", "7.html");
  }
}
