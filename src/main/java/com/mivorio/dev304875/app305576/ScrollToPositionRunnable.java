package com.mivorio.dev304875.app305576;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
  final Radio44660 radio;
  final ScrollView scrollView;

  ScrollToPositionRunnable(Radio44660 radio, ScrollView scrollView) {
    this.radio = radio;
    this.scrollView = scrollView;
  }

  @Override
  public final void run() {
    this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
  }
}
