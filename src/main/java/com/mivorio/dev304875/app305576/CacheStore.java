package com.mivorio.dev304875.app305576;

/**
 * The audio cache's map of URIs to entries. Setters create a missing entry; an absent entry reads
 * as NONE with the path "".
 */
interface CacheStore {

    CacheItem getItem(String uri);

    String getCacheDirPath();

    void setListener(CacheListener listener);

    void setProgress(String uri, int progress);

    void setItemState(String uri, int progress, CacheState status);

    void setStatus(String uri, CacheState status);

    void setPath(String uri, String path);

    void setDownloaded(String uri, boolean downloaded);

    boolean containsItem(String uri);

    /** True when the entry is marked downloaded. */
    boolean isCached(String uri);

    CacheState getStatus(String uri);

    String getPath(String uri);

    String getFileName(String path);

    String createPath(String uri);
}
