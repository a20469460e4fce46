/*
 * Brings a Radio44658 screen's cache entries in line with the cache settings and the audio service
 * off the main thread. doInBackground walks the screen's playlist against the cache service and
 * returns whether any entry was altered. onPostExecute redraws the list only when that result is
 * true and the task was not cancelled. The radio field must be set before execute, since
 * doInBackground reads it at once.
 */
package com.mivorio.dev304875.app305576;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio44658CacheRefreshTask extends AsyncTask {
    /**
     * The screen whose playlist, cacheService, audioService and adapter the task reads; the
     * constructor leaves it unset.
     */
    Radio44658 radio;

    @Override
    protected final void onCancelled() {
    }

    Radio44658CacheRefreshTask() {
    }

    @Override
    protected final Object doInBackground(final Object[] array) {
        boolean changed;
        // Without a playlist or a cache service nothing is checked and false is returned, so the
        // list is not redrawn.
        if (this.radio.playlist != null && this.radio.cacheService != null) {
            final boolean keepCached = CacheSettings.isCacheReadable();
            final boolean downloadQueued = CacheSettings.isCacheWritable();
            // With an audio service, play states are updated as well as downloaded flags; without
            // one, only the flags are checked.
            if (this.radio.audioService != null) {
                final boolean containsPlaylist = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
                AudioItem currentItem;
                // The service's current item counts only when the service holds this screen's
                // playlist; otherwise each item is compared with AudioItem.empty().
                if (containsPlaylist) {
                    currentItem = this.radio.audioService.getCurrentItem();
                }
                else {
                    currentItem = AudioItem.empty();
                }
                final int size = this.radio.playlist.size();
                changed = false;
                // Checking for cancellation per item lets the task stop mid-list; changes already
                // made stay in the cache service.
                for (int i = 0; i < size && !this.isCancelled(); i++) {
                    final AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        final String key = item.getUri();
                        final boolean sameAs = item.isSameAs(currentItem);
                        if (this.radio.cacheService.containsItem(key)) {
                            final CacheItem cacheItem = this.radio.cacheService.getItem(key);
                            // A downloaded flag survives only when keepCached is on and the screen
                            // reports the file cached; with keepCached off, every downloaded entry
                            // is cleared.
                            if (cacheItem.isDownloaded() && !(keepCached && this.radio.isCached(key))) {
                                this.radio.cacheService.setDownloaded(key, false);
                                changed = true;
                            }
                            final CacheState state = cacheItem.getStatus();
                            // Queued remote entries are re-requested only when the setting allows it.
                            if (downloadQueued && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getAudioSource().isLocal()) {
                                    this.radio.cacheService.requestDownload(item.getUri(), false, false);
                                }
                            }
                            else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!containsPlaylist || !sameAs)) {
                                // A playing or streaming entry that is not the current item of the
                                // service's playlist is marked STOPPED, so stale rows stop showing
                                // as active.
                                this.radio.cacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's status follows the service: STREAMING or PLAYING
                        // while playing, PAUSED when paused, and left as is otherwise. changed is
                        // set in each of these cases, so a playing or paused item always triggers
                        // a redraw.
                        if (containsPlaylist && sameAs) {
                            if (this.radio.audioService.isPlaying()) {
                                if (this.radio.audioService.isStreaming()) {
                                    this.radio.cacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                }
                                else {
                                    this.radio.cacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            }
                            else if (this.radio.audioService.isPaused()) {
                                this.radio.cacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
            else {
                // Without an audio service, only downloaded flags are corrected, by the same
                // keepCached rule; play states are left as they are.
                final int size = this.radio.playlist.size();
                changed = false;
                for (int j = 0; j < size && !this.isCancelled(); j++) {
                    final AudioItem item = this.radio.playlist.getItem(j);
                    if (item != null) {
                        final String key = item.getUri();
                        if (this.radio.cacheService.containsItem(key)
                                && this.radio.cacheService.getItem(key).isDownloaded()
                                && !(keepCached && this.radio.isCached(key))) {
                            this.radio.cacheService.setDownloaded(key, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        else {
            changed = false;
        }
        return changed;
    }

    @Override
    protected final void onPostExecute(Object o) {
        // The result is the Boolean from doInBackground; a cancelled task or a false result skips
        // notifyDataSetChanged.
        if (!isCancelled() && (Boolean) o) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
