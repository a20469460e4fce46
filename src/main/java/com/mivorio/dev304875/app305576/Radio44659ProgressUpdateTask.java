/*
 * Updates Radio44659's playback position once per second. Each run reads the audio service's
 * current position and shows it on the progress bar and as formatted time text. While the service
 * is still playing, it reposts radio.positionUpdater on a view.
 */
package com.mivorio.dev304875.app305576;

final class Radio44659ProgressUpdateTask implements Runnable {
    final Radio44659 radio;

    Radio44659ProgressUpdateTask(final Radio44659 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            if (this.radio.progressBar != null) {
                final int position = this.radio.audioService.getCurrentPosition();
                // A position of -1 shows the time as 0:00 rather than being formatted.
                if (position != -1) {
                    this.radio.progressBar.setProgress(position);
                    this.radio.setTimeText(TimeFormatter.format(position));
                } else {
                    this.radio.progressBar.setProgress(position);
                    this.radio.setTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.progressBar.postDelayed(this.radio.positionUpdater, 1000L);
                }
            } else {
                // Without a progress bar only the time text changes, and timeCurrentView carries
                // the repost.
                final int position2 = this.radio.audioService.getCurrentPosition();
                if (position2 != -1) {
                    this.radio.setTimeText(TimeFormatter.format(position2));
                } else {
                    this.radio.setTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.timeCurrentView.postDelayed(this.radio.positionUpdater, 1000L);
                }
            }
        }
    }
}
