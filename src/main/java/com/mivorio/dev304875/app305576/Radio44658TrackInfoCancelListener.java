/*
 * Clears Radio44658's showingTrackInfo flag when the dialog it is attached to is cancelled, the
 * same effect the OK listener has.
 */
package com.mivorio.dev304875.app305576;

import android.content.DialogInterface;

final class Radio44658TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio44658 radio;

    Radio44658TrackInfoCancelListener(final Radio44658 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        this.radio.showingTrackInfo = false;
    }
}
