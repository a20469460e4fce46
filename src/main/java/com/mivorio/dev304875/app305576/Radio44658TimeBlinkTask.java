package com.mivorio.dev304875.app305576;

import android.view.View;

final class Radio44658TimeBlinkTask
    implements Runnable
{

    Radio44658TimeBlinkTask(Radio44658 radio44658)
    {
        radio = radio44658;
    }

    /**
     * Each run flips timeCurrentView between VISIBLE and INVISIBLE; INVISIBLE keeps its layout space. The
     * task does not schedule itself again.
     */
    @Override
    public final void run()
    {
        boolean flag = true;
        if(radio.timeCurrentView != null)
        {
            if(radio.blinkVisible)
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            else
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            if(radio.blinkVisible)
                flag = false;
            radio.blinkVisible = flag;
        }
    }

    final Radio44658 radio;
}
