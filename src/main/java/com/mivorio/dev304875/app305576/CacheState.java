package com.mivorio.dev304875.app305576;

/** The state of one cache entry; broadcast by name(). */
enum CacheState {
    NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
}
