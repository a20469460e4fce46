package com.mivorio.dev304875.app305576;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog it is attached to is cancelled.
 */
final class ResetFlagOnCancelListenerB implements DialogInterface.OnCancelListener {
    final Radio44659 radio;

    ResetFlagOnCancelListenerB(final Radio44659 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        this.radio.showingTrackInfo = false;
    }
}
