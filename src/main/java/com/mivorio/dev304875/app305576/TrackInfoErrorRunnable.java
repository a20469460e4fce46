package com.mivorio.dev304875.app305576;

final class TrackInfoErrorRunnable implements Runnable {
  final Radio44660 radio;
  final AudioItem item;

  TrackInfoErrorRunnable(Radio44660 radio, AudioItem item) {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void run() {
    this.radio.removeDialog(3);
    Radio44660.access$4200(this.radio);
    Radio44660.access$5000(this.radio);
    this.radio.trackInfoTitle = this.item.getTitle();
    this.radio.trackInfoArtist = "";
    this.radio.trackInfoAlbum = "";
    this.radio.trackInfoYear = "";
    this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoDescription = this.item.getDescription();
    Radio44660.access$4600(this.radio);
    this.radio.showingTrackInfo = true;
    this.radio.showDialog(2);
    AnalyticsTracker.trackLegacyEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
  }
}
