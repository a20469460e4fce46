/*
 * Broadcast receiver that holds a Radio44658 field; its onReceive does nothing with any intent.
 */
package com.mivorio.dev304875.app305576;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio44658AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Radio44658 radio;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
