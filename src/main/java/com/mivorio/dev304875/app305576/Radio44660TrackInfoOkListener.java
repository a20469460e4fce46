/*
 * Clears showingTrackInfo for any button of the dialog. The which index is ignored.
 */
package com.mivorio.dev304875.app305576;

import android.content.DialogInterface;

final class Radio44660TrackInfoOkListener implements DialogInterface.OnClickListener {

  final Radio44660 radio;

  Radio44660TrackInfoOkListener(Radio44660 radio) {
    this.radio = radio;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    radio.showingTrackInfo = false;
  }
}
