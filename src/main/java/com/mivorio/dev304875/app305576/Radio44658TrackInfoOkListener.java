/*
 * Clears Radio44658's showingTrackInfo flag when a button of the dialog it is attached to is
 * clicked; the button index is ignored.
 */
package com.mivorio.dev304875.app305576;

import android.content.DialogInterface;

final class Radio44658TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Radio44658 radio;

    Radio44658TrackInfoOkListener(final Radio44658 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        this.radio.showingTrackInfo = false;
    }
}
