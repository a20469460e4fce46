package com.mivorio.dev304875.app305576;

final class ProgressUpdateRunnable implements Runnable {
  final Radio44660 radio;

  ProgressUpdateRunnable(Radio44660 radio) {
    this.radio = radio;
  }

  @Override
  public final void run() {
    if(this.radio.audioService != null) {
      if(this.radio.progressBar != null) {
        int position = this.radio.audioService.getPosition();
        if(position != -1) {
          this.radio.progressBar.setProgress(position);
          Radio44660.access$5600(this.radio, Radio44660.access$2800(position));
        } else {
          this.radio.progressBar.setProgress(position);
          Radio44660.access$5600(this.radio, "0:00");
        }

        if(this.radio.audioService.isPlaying()) {
          this.radio.progressBar.postDelayed(this.radio.positionUpdater, 1000L);
          return;
        }
      } else {
        Radio44660.access$3700();
        int position = this.radio.audioService.getPosition();
        if(position != -1) {
          Radio44660.access$5600(this.radio, Radio44660.access$2800(position));
        } else {
          Radio44660.access$5600(this.radio, "0:00");
        }

        if(this.radio.audioService.isPlaying()) {
          this.radio.timeCurrentView.postDelayed(this.radio.positionUpdater, 1000L);
          return;
        }
      }
    }

  }
}
