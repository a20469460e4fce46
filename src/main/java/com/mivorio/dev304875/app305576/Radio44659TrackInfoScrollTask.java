/*
 * Scrolls the given ScrollView to radio.trackInfoScrollY. The offset is read when the task runs,
 * not when it is created.
 */
package com.mivorio.dev304875.app305576;

import android.widget.ScrollView;

final class Radio44659TrackInfoScrollTask implements Runnable {
    final Radio44659 radio;
    final ScrollView scrollView;

    Radio44659TrackInfoScrollTask(final Radio44659 radio, final ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
