/*
 * Fills the track-info fields from the item and its media metadata, then swaps the hourglass
 * dialog for the info dialog. The stream status block is always blanked.
 */
package com.mivorio.dev304875.app305576;

final class Radio44660TrackMetadataListener implements MetadataListener {
  final Radio44660 radio;
  final AudioItem item;

  Radio44660TrackMetadataListener(Radio44660 radio, AudioItem item) {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onMetadata(MediaInfo info) {
    this.radio.removeDialog(Radio44660.TRACK_INFO_HOURGLASS_DIALOG);
    this.radio.hideRefreshing();
    this.radio.trackInfoTitle = this.item.getTitle();
    // A null metadata result still shows the dialog, with artist, album and year as empty strings.
    if(info != null) {
      this.radio.trackInfoArtist = info.getArtist();
      this.radio.trackInfoAlbum = info.getAlbum();
      this.radio.trackInfoYear = info.getYear();
    } else {
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
    }

    this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoDescription = this.item.getDescription();
    this.radio.updateNowPlaying();
    this.radio.showingTrackInfo = true;
    this.radio.savePosition();
    this.radio.showDialog(Radio44660.TRACK_INFO_DIALOG);
    AnalyticsTracker.trackLegacyEvent("Radio", "Show Track Info", "MediaMetadata");
  }
}
