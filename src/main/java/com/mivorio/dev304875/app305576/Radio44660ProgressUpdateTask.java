/*
 * Copies the service's playback position into the seek bar and the time text. While the service is
 * playing, it reposts progressUpdater one second later, through the seek bar if there is one and
 * otherwise through currentTimeView. The chain ends when playback stops or there is no service.
 */
package com.mivorio.dev304875.app305576;

final class Radio44660ProgressUpdateTask implements Runnable {
  final Radio44660 radio;

  Radio44660ProgressUpdateTask(Radio44660 radio) {
    this.radio = radio;
  }

  @Override
  public final void run() {
    if(this.radio.audioService != null) {
      if(this.radio.seekBar != null) {
        int position = this.radio.audioService.getCurrentPosition();
        // A position of -1 shows 0:00 instead of a formatted time, but the seek bar still receives
        // the raw -1.
        if(position != -1) {
          this.radio.seekBar.setProgress(position);
          this.radio.setTimeText(TimeFormatter.format(position));
        } else {
          this.radio.seekBar.setProgress(position);
          this.radio.setTimeText("0:00");
        }

        if(this.radio.audioService.isPlaying()) {
          this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000L);
          return;
        }
      } else {
        int position = this.radio.audioService.getCurrentPosition();
        if(position != -1) {
          this.radio.setTimeText(TimeFormatter.format(position));
        } else {
          this.radio.setTimeText("0:00");
        }

        if(this.radio.audioService.isPlaying()) {
          // Without a seek bar, currentTimeView must be non-null or this post throws.
          this.radio.currentTimeView.postDelayed(this.radio.progressUpdater, 1000L);
          return;
        }
      }
    }

  }
}
