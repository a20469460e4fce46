/*
 * Keeps the Radio44659 screen's cacheService and cacheServiceBound fields in step with the cache
 * service's binding, setting both on connect and clearing both on disconnect.
 */
package com.mivorio.dev304875.app305576;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio44659CacheServiceConnection implements ServiceConnection {
    final Radio44659 radio;

    Radio44659CacheServiceConnection(final Radio44659 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        this.radio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.radio.cacheServiceBound = true;

        // Selects a cache file used only by this screen; Radio44658 switches to its own file name.
        this.radio.cacheService.switchCache("Radio44659_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.radio.cacheServiceBound = false;
        this.radio.cacheService = null;
    }
}
