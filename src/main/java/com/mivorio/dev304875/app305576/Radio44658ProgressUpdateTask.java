/*
 * Refreshes the Radio44658 playback position once per second. Each run reads the audio service's
 * current position and writes it to the seek bar and the time text. While the service is still
 * playing, it reposts radio.progressUpdater on a view.
 */
package com.mivorio.dev304875.app305576;

final class Radio44658ProgressUpdateTask
    implements Runnable
{

    Radio44658ProgressUpdateTask(Radio44658 radio44658)
    {
        radio = radio44658;
    }

    @Override
    public final void run()
    {
        // Before the service connects there is nothing to read and no repost, so updates stop
        // until something posts the task again.
        if(radio.audioService == null)
            return;
        if(radio.seekBar != null)
        {
            int position = radio.audioService.getCurrentPosition();
            // A position of -1 shows the time as 0:00 instead of passing it to TimeFormatter.
            if(position != -1)
            {
                radio.seekBar.setProgress(position);
                radio.setTimeCurrent(TimeFormatter.format(position));
            } else
            {
                radio.seekBar.setProgress(position);
                radio.setTimeCurrent("0:00");
            }
            if(radio.audioService.isPlaying())
                radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
        } else
        {
            // Without a progress bar only the time text is updated, and timeCurrentView carries the
            // repost.
            int position = radio.audioService.getCurrentPosition();
            if(position != -1)
                radio.setTimeCurrent(TimeFormatter.format(position));
            else
                radio.setTimeCurrent("0:00");
            if(radio.audioService.isPlaying())
                radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000L);
        }
    }

    final Radio44658 radio;
}
