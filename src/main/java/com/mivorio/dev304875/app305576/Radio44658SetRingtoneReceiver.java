/*
 * Keeps the Radio44658 screen passed at construction and checks each broadcast's action against
 * the two ringtone-service action strings.
 */
package com.mivorio.dev304875.app305576;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Both recognised actions, ringtone set and error, are matched but have no effect.
 */
public class Radio44658SetRingtoneReceiver extends BroadcastReceiver {
	
	final Radio44658 radio;
	
	public Radio44658SetRingtoneReceiver(Radio44658 radio) {
		this.radio = radio;
	}
	
	@Override
	public void onReceive(Context intentContext, Intent intent) {
        String action = intent.getAction();
		// Comparing from the constant side means a null action matches neither branch.
		if ("com.mivorio.dev304875.app305576.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev304875.app305576.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
