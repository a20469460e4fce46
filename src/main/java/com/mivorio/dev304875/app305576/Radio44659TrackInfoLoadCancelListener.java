/*
 * Handles cancelling the track info loading. It cancels radio.infoLoader, saves the playback
 * position, and removes the refresh indicator and the progress dialog.
 */
package com.mivorio.dev304875.app305576;

import android.content.DialogInterface;

final class Radio44659TrackInfoLoadCancelListener implements DialogInterface.OnCancelListener {
    final Radio44659 radio;

    Radio44659TrackInfoLoadCancelListener(final Radio44659 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        // With no loader, nothing happens, not even removal of the dialog.
        if (this.radio.infoLoader != null) {
            this.radio.infoLoader.cancel(true);
            this.radio.savePlaybackPosition();
            this.radio.hideRefreshProgress();
            this.radio.removeDialog(Radio44659.DIALOG_TRACK_INFO_PROGRESS);
        }
    }
}
