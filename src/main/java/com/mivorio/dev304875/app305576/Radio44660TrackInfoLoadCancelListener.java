/*
 * When the loading dialog is cancelled, stops infoLoader with interruption allowed, saves the
 * position, hides the spinner and removes the hourglass dialog. With no loader, nothing happens.
 */
package com.mivorio.dev304875.app305576;

import android.content.DialogInterface;

final class Radio44660TrackInfoLoadCancelListener implements DialogInterface.OnCancelListener {

  final Radio44660 radio;

  Radio44660TrackInfoLoadCancelListener(Radio44660 radio) {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    if (radio.infoLoader != null) {
      radio.infoLoader.cancel(true);
      radio.savePosition();
      radio.hideRefreshing();
      radio.removeDialog(Radio44660.TRACK_INFO_HOURGLASS_DIALOG);
    }
  }
}
