/*
 * Tells apart the ringtone service's success and error broadcasts by their action. Both branches
 * are empty, so no broadcast changes the activity or shows anything.
 */
package com.mivorio.dev304875.app305576;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio44659SetRingtoneReceiver extends BroadcastReceiver {
	final Radio44659 activity;
	
	public Radio44659SetRingtoneReceiver(Radio44659 act) {
		super();
		activity = act;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev304875.app305576.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev304875.app305576.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
