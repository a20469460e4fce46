/*
 * Keeps the Radio44658 screen's cacheService and cacheServiceBound fields in step with the cache
 * service's binding. Connecting sets both fields, and disconnecting clears both.
 */
package com.mivorio.dev304875.app305576;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio44658CacheServiceConnection
    implements ServiceConnection
{

    Radio44658CacheServiceConnection(Radio44658 radio44658)
    {
        radio = radio44658;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.cacheServiceBound = true;
        // Points the service at a cache file used only by this screen; Radio44659 switches to its
        // own file name.
        radio.cacheService.switchCache("Radio44658_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.cacheServiceBound = false;
        radio.cacheService = null;
    }

    final Radio44658 radio;
}
