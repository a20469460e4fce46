package com.mivorio.dev304875.app305576;

/** Broadcasts the status changes of the service's own map. */
final class CacheMapListener implements CacheListener {
    private final AudioCacheService service;

    CacheMapListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String uri, CacheState status) {
        service.broadcastStatus(uri, status);
    }
}
