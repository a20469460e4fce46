/*
 * Performs one step of the time blink, driven by blinkVisible. The task never reposts itself, so
 * whatever schedules it sets the pace.
 */
package com.mivorio.dev304875.app305576;

import android.view.View;

/**
 * Each run flips timeCurrentView between VISIBLE and INVISIBLE and inverts blinkVisible for the
 * next run.
 */
final class Radio44659TimeBlinkTask implements Runnable {
    final Radio44659 radio;

    Radio44659TimeBlinkTask(final Radio44659 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        boolean visible = false;
        // Without a time view, blinkVisible stays unchanged.
        if (this.radio.timeCurrentView != null) {
            if (this.radio.blinkVisible) {
                this.radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE, unlike GONE, keeps the view's layout space, so nearby views do not
                // shift.
                this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            if (!this.radio.blinkVisible) {
                visible = true;
            }
            this.radio.blinkVisible = visible;
        }
    }
}
