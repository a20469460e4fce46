/*
 * Handles cancelling the track info loading. It cancels radio.infoLoader, saves playback state,
 * and removes the refresh indicator and the loading dialog.
 */
package com.mivorio.dev304875.app305576;

import android.content.DialogInterface;

final class Radio44658TrackInfoLoadCancelListener implements DialogInterface.OnCancelListener {
    final Radio44658 radio;

    Radio44658TrackInfoLoadCancelListener(final Radio44658 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        // With no loader, nothing happens, not even removal of the dialog.
        if (this.radio.infoLoader != null) {
            this.radio.infoLoader.cancel(true);
            this.radio.savePlaybackState();
            this.radio.hideRefreshProgress();
            this.radio.removeDialog(Radio44658.GETTING_TRACK_INFO_DIALOG_ID);
        }
    }
}
