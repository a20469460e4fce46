/*
 * Clears Radio44659's showingTrackInfo flag when the dialog it is attached to is cancelled, the
 * same effect the OK listener has.
 */
package com.mivorio.dev304875.app305576;

import android.content.DialogInterface;

final class Radio44659TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio44659 radio;

    Radio44659TrackInfoCancelListener(final Radio44659 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        this.radio.showingTrackInfo = false;
    }
}
