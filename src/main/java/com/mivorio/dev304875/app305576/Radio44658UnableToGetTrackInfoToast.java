/*
 * Removes the track info loading dialog and shows the unable_to_get_track_info string as a long
 * toast; no trackInfo field changes.
 */
package com.mivorio.dev304875.app305576;

import android.widget.Toast;

final class Radio44658UnableToGetTrackInfoToast implements Runnable {
    final Radio44658 radio;

    Radio44658UnableToGetTrackInfoToast(final Radio44658 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(Radio44658.GETTING_TRACK_INFO_DIALOG_ID);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
