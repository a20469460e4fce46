package com.mivorio.dev304875.app305576;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {

  final Radio44660 radio;

  CancelTaskOnCancelListener(Radio44660 radio) {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    if (radio.infoLoader != null) {
      radio.infoLoader.cancel(true);
      Radio44660.access$5000(radio);
      Radio44660.access$4200(radio);
      radio.removeDialog(3);
    }
  }
}
