package com.mivorio.dev304875.app305576;

/** Told of every status change of a cache entry. */
interface CacheListener {

    void onStatusChanged(String uri, CacheState status);

}
