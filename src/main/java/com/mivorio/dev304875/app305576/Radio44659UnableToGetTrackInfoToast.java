/*
 * Removes the track info progress dialog and shows the unable_to_get_track_info string as a long
 * toast; no trackInfo field changes.
 */
package com.mivorio.dev304875.app305576;

import android.widget.Toast;

final class Radio44659UnableToGetTrackInfoToast implements Runnable {
    final Radio44659 radio;

    Radio44659UnableToGetTrackInfoToast(final Radio44659 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(Radio44659.DIALOG_TRACK_INFO_PROGRESS);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
