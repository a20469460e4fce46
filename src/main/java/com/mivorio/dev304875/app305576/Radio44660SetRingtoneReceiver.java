package com.mivorio.dev304875.app305576;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in Radio44660.onStart for SetRingtoneService ringtone-set and error broadcasts, and
 * unregistered in onStop.
 */
public class Radio44660SetRingtoneReceiver extends BroadcastReceiver {
	/** Identify the radio that is using the receiver. */
	final Radio44660 radio;

	/**
	 * Create a receiver for ringtone updates.
	 */
	public Radio44660SetRingtoneReceiver(Radio44660 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev304875.app305576.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev304875.app305576.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
