/*
 * Scrolls the given view to the saved trackInfoScrollY, keeping the horizontal offset at zero.
 */
package com.mivorio.dev304875.app305576;

import android.widget.ScrollView;

final class Radio44660TrackInfoScrollTask implements Runnable {
  final Radio44660 radio;
  final ScrollView scrollView;

  Radio44660TrackInfoScrollTask(Radio44660 radio, ScrollView scrollView) {
    this.radio = radio;
    this.scrollView = scrollView;
  }

  @Override
  public final void run() {
    this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
  }
}
