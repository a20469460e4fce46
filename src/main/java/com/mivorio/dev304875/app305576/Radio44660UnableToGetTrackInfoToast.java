/*
 * Closes the hourglass dialog and shows a long toast saying the track info could not be read.
 */
package com.mivorio.dev304875.app305576;

import android.widget.Toast;

final class Radio44660UnableToGetTrackInfoToast implements Runnable {
  final Radio44660 radio;

  Radio44660UnableToGetTrackInfoToast(Radio44660 radio) {
    this.radio = radio;
  }

  @Override
  public final void run() {
    this.radio.removeDialog(Radio44660.TRACK_INFO_HOURGLASS_DIALOG);
    Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
