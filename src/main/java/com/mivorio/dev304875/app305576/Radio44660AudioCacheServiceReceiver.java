package com.mivorio.dev304875.app305576;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver holding a reference to the radio activity.
 */
public class Radio44660AudioCacheServiceReceiver extends BroadcastReceiver {
	/** Identify the radio that is using the receiver. */
	Radio44660 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
