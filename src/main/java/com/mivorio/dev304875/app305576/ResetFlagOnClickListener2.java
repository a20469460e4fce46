package com.mivorio.dev304875.app305576;

import android.content.DialogInterface;

final class ResetFlagOnClickListener2 implements DialogInterface.OnClickListener {

  final Radio44660 radio;

  ResetFlagOnClickListener2(Radio44660 radio) {
    this.radio = radio;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    radio.showingTrackInfo = false;
  }
}
