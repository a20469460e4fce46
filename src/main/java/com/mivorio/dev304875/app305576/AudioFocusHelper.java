/*
 * Passes system audio focus events on to AudioService and asks for or gives up focus on the
 * AudioManager. On each focus change it writes the service's focusState before calling the
 * service's gained or lost hook, so those hooks read the new state.
 */
package com.mivorio.dev304875.app305576;

import android.content.Context;
import android.media.AudioManager;

final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    private final AudioManager audioManager;
    private final AudioService service;

    AudioFocusHelper(Context context, AudioService service) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.service = service;
    }

    final boolean requestFocus(int streamType) {
        // Returns false when no AudioManager was available or the system refused, and the caller
        // sets Focused only on true.
        return this.audioManager != null && this.audioManager.requestAudioFocus(this, streamType,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    final void abandonFocus() {
        if (this.audioManager != null) {
            this.audioManager.abandonAudioFocus(this);
        }
        // Giving up focus always resets the service's state, even when there was no AudioManager
        // to call.
        this.service.focusState = FocusState.NoFocusNoDuck;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            this.service.focusState = FocusState.Focused;
            this.service.onAudioFocusGained();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            this.service.focusState = FocusState.NoFocusCanDuck;
            this.service.onAudioFocusLost();
        } else {
            this.service.focusState = FocusState.NoFocusNoDuck;
            this.service.onAudioFocusLost();
            // Only a permanent loss turns auto-resume off; transient losses keep it, so a later
            // gain can restart paused playback.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                this.service.setAutoResume(false);
            }
        }
    }
}
