/*
 * Throttles progress reports for one download: a report reaches the downloader when at least 500
 * ms have passed since the last one, or when bytes equals total, so the final update is never
 * dropped.
 */
package com.mivorio.dev304875.app305576;

/** Passes a download's progress to its downloader, at most about twice a second. */
final class ProgressListener {
    private final FileDownloader downloader;
    private final String fromUri;
    volatile boolean cancelled;
    private long lastBroadcast;

    ProgressListener(FileDownloader downloader, String fromUri) {
        this.downloader = downloader;
        this.fromUri = fromUri;
    }

    boolean isCancelled() {
        return cancelled;
    }

    void onProgress(long bytes, long total) {
        long now = System.currentTimeMillis();
        if (now - lastBroadcast >= 500 || bytes == total) {
            lastBroadcast = now;
            downloader.broadcastProgress(fromUri, bytes, total);
        }
    }
}
