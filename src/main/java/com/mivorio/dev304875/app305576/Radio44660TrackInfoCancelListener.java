/*
 * Clears showingTrackInfo when its dialog is cancelled, the same result the OK listener gives.
 */
package com.mivorio.dev304875.app305576;

import android.content.DialogInterface;

final class Radio44660TrackInfoCancelListener implements DialogInterface.OnCancelListener {

  final Radio44660 radio;

  Radio44660TrackInfoCancelListener(Radio44660 radio) {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    radio.showingTrackInfo = false;
  }
}
