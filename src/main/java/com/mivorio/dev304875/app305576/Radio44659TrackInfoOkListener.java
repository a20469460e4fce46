/*
 * Clears Radio44659's showingTrackInfo flag when a button of the dialog it is attached to is
 * clicked; the button index is ignored.
 */
package com.mivorio.dev304875.app305576;

import android.content.DialogInterface;

final class Radio44659TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Radio44659 radio;

    Radio44659TrackInfoOkListener(final Radio44659 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        this.radio.showingTrackInfo = false;
    }
}
