/*
 * Scrolls the given ScrollView to radio.trackInfoScrollY. The offset is read when the task runs,
 * not when it is created.
 */
package com.mivorio.dev304875.app305576;

import android.widget.ScrollView;

final class Radio44658TrackInfoScrollTask implements Runnable {
    final Radio44658 radio;
    final ScrollView scrollView;

    Radio44658TrackInfoScrollTask(final Radio44658 radio, final ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
