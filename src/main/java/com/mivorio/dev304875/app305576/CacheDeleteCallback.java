package com.mivorio.dev304875.app305576;

/** Ends a delete: the entry goes back to READY and DELETED is sent, or an error is sent. */
final class CacheDeleteCallback {
    private final AudioCacheService service;
    private final String uri;
    private final String path;

    CacheDeleteCallback(AudioCacheService service, String uri, String path) {
        this.service = service;
        this.uri = uri;
        this.path = path;
    }

    void onResult(boolean deleted) {
        if (deleted) {
            service.setDownloaded(uri, false);
            service.setStatus(uri, CacheState.READY);
            service.broadcastDeleted(uri, path);
        } else {
            service.broadcastErrorMessage(uri, service.getString(R.string.cache_unable_to_delete, path));
        }
    }
}
