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
        // Nothing updates without a service.
        if(radio.audioService == null)
            return;
        if(radio.seekBar != null)
        {
            int j = radio.audioService.getCurrentPosition();
            // A position of -1 shows as "0:00".
            if(j != -1)
            {
                radio.seekBar.setProgress(j);
                radio.setTimeCurrent(TimeFormatter.format(j));
            } else
            {
                radio.seekBar.setProgress(j);
                radio.setTimeCurrent("0:00");
            }
            boolean flag2 = radio.audioService.isPlaying();
            // The task reposts itself every 1000 ms only while playing, so updates stop once
            // playback stops.
            if(flag2)
                radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
        } else
        {
            // Without a progress bar only the time text is updated, and timeCurrentView carries the
            // repost.
            int k = radio.audioService.getCurrentPosition();
            if(k != -1)
                radio.setTimeCurrent(TimeFormatter.format(k));
            else
                radio.setTimeCurrent("0:00");
            boolean flag1 = radio.audioService.isPlaying();
            if(flag1)
                radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000L);
        }
    }

    final Radio44658 radio;
}
