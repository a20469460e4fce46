/*
 * Shows the info dialog with only the item's title and description, after closing the hourglass
 * dialog and the spinner. Artist, album, year and the stream block are blanked. Unlike the
 * metadata path, it saves the position before filling the fields.
 */
package com.mivorio.dev304875.app305576;

final class Radio44660TrackInfoFallbackTask implements Runnable {
  final Radio44660 radio;
  final AudioItem item;

  Radio44660TrackInfoFallbackTask(Radio44660 radio, AudioItem item) {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void run() {
    this.radio.removeDialog(Radio44660.TRACK_INFO_HOURGLASS_DIALOG);
    this.radio.hideRefreshing();
    this.radio.savePosition();
    this.radio.trackInfoTitle = this.item.getTitle();
    this.radio.trackInfoArtist = "";
    this.radio.trackInfoAlbum = "";
    this.radio.trackInfoYear = "";
    this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoDescription = this.item.getDescription();
    this.radio.updateNowPlaying();
    this.radio.showingTrackInfo = true;
    this.radio.showDialog(Radio44660.TRACK_INFO_DIALOG);
    AnalyticsTracker.trackLegacyEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
  }
}
