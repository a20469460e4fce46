package com.mivorio.dev304875.app305576;

import android.content.DialogInterface;

final class ResetFlagOnCancelListener2 implements DialogInterface.OnCancelListener {

  final Radio44660 radio;

  ResetFlagOnCancelListener2(Radio44660 radio) {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    radio.showingTrackInfo = false;
  }
}
