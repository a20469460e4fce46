package com.mivorio.dev304875.app305576;

/** Broadcasts the status changes of a map the service has loaded. */
final class CacheLoadListener implements CacheListener {
    private final AudioCacheService.AudioCacheLoaderReceiver receiver;

    CacheLoadListener(AudioCacheService.AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onStatusChanged(String uri, CacheState status) {
        receiver.service.broadcastStatus(uri, status);
    }
}
