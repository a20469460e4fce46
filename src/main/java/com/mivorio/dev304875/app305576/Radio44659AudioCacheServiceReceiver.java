/*
 * Receives broadcasts and does nothing with them, since onReceive returns without reading the
 * intent.
 */
package com.mivorio.dev304875.app305576;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio44659AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio44659 activity;

	@Override
	public void onReceive(final Context context, final Intent intent) {
	}
}
