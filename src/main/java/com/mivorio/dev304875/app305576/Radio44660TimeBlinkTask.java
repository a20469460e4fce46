/*
 * Applies the current blinkVisible flag to the time view, then flips it, so successive runs
 * alternate visible and invisible. It never reschedules itself, and with no time view the flag is
 * left unchanged.
 */
package com.mivorio.dev304875.app305576;

import android.view.View;

final class Radio44660TimeBlinkTask implements Runnable {
  final Radio44660 radio;

  Radio44660TimeBlinkTask(Radio44660 radio) {
    this.radio = radio;
  }

  @Override
  public final void run() {
    boolean newState = false;
    if(this.radio.currentTimeView != null) {
      if(this.radio.blinkVisible) {
        this.radio.currentTimeView.setVisibility(View.VISIBLE);
      } else {
        this.radio.currentTimeView.setVisibility(View.INVISIBLE);
      }

      if(!this.radio.blinkVisible) {
        newState = true;
      }

      this.radio.blinkVisible = newState;
    }

  }
}
