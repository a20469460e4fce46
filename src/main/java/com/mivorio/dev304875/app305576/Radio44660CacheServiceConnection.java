/*
 * Stores the bound cache service, sets cacheServiceBound and points the service at this activity's
 * cache file. Disconnect clears both, so later work sees a null cacheService.
 */
package com.mivorio.dev304875.app305576;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio44660CacheServiceConnection implements ServiceConnection {

  final Radio44660 radio;

  Radio44660CacheServiceConnection(Radio44660 radio) {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service) {
    radio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
    radio.cacheServiceBound = true;
    // The cache file is switched on every connect, before any refresh uses the service.
    radio.cacheService.switchCache("Radio44660_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    radio.cacheServiceBound = false;
    radio.cacheService = null;
  }
}
