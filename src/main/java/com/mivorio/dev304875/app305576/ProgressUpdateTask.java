package com.mivorio.dev304875.app305576;

final class ProgressUpdateTask
    implements Runnable
{

    ProgressUpdateTask(Radio44658 radio44658)
    {
        radio = radio44658;
    }

    @Override
    public final void run()
    {
        // Nothing updates without a service.
        if(radio.audioService == null)
            return;
        if(radio.progressBar != null)
        {
            int j = radio.audioService.getCurrentPosition();
            // A position of -1 shows as "0:00".
            if(j != -1)
            {
                radio.progressBar.setProgress(j);
                Radio44658.access$5600(radio, Radio44658.access$2800(j));
            } else
            {
                radio.progressBar.setProgress(j);
                Radio44658.access$5600(radio, "0:00");
            }
            boolean flag2 = radio.audioService.isPlaying();
            // The task reposts itself every 1000 ms only while playing, so updates stop once
            // playback stops.
            if(flag2)
                radio.progressBar.postDelayed(radio.progressUpdater, 1000L);
        } else
        {
            // Without a progress bar only the time text is updated, and timeView carries the
            // repost.
            Radio44658.access$3700();
            int k = radio.audioService.getCurrentPosition();
            if(k != -1)
                Radio44658.access$5600(radio, Radio44658.access$2800(k));
            else
                Radio44658.access$5600(radio, "0:00");
            boolean flag1 = radio.audioService.isPlaying();
            if(flag1)
                radio.timeView.postDelayed(radio.progressUpdater, 1000L);
        }
    }

    final Radio44658 radio;
}
