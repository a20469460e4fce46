/*
 * Reconciles each cache entry of the activity's playlist with the cache settings and the playback
 * state, off the UI thread. When the background pass changed any cache record, it redraws the
 * list. The work is skipped entirely while there is no playlist or no bound cache service.
 */
package com.mivorio.dev304875.app305576;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio44660CacheRefreshTask extends AsyncTask {

  /**
   * The field is not set here and doInBackground reads it unconditionally, so it must be assigned
   * before execute.
   */
  Radio44660 radio;

  /**
   * Performs the actual background processing.
   *
   * @param params Unused.
   * @return True if the cache status was changed, otherwise False.
   */
  @Override
  protected final Object doInBackground(Object[] params) {
    boolean changeMade = false;
    if ((radio.playlist != null) && (radio.cacheService != null)) {
      // With a readable cache, a downloaded flag stays set only while radio.isCached confirms the
      // file. With an unreadable cache, every downloaded flag is cleared.
      boolean keepAll = CacheSettings.isCacheReadable();
      boolean downloadQueued = CacheSettings.isCacheWritable();
      if (radio.audioService != null) {
        boolean isPlaylistPlaying = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
        // When the service plays another playlist, the empty item stands in for the current track.
        // The isPlaylistPlaying checks below still keep any entry from being marked as playing.
        final AudioItem nowPlayingItem = isPlaylistPlaying ? radio.audioService.getCurrentItem() : AudioItem.empty();
        int length = radio.playlist.size();
        // Cancellation is checked before each entry, so a cancelled task stops partway and returns
        // whatever it has changed so far.
        for (int i = 0; (i < length) && !isCancelled(); ++i) {
          AudioItem entry = radio.playlist.getItem(i);
          if (entry != null) {
            String url = entry.getUri();
            boolean isMatch = entry.isSameAs(nowPlayingItem);
            if (radio.cacheService.containsItem(url)) {
              CacheItem item = radio.cacheService.getItem(url);
              // Example: the cache is readable but isCached returns false for a downloaded entry.
              // The flag is cleared and changeMade becomes true.
              if (item.isDownloaded() && !(keepAll && radio.isCached(url))) {
                radio.cacheService.setDownloaded(url, false);
                changeMade = true;
              }
              CacheState state = item.getStatus();
              // Re-requesting a queued download does not count as a change, so it alone never
              // triggers a redraw.
              if (downloadQueued && (state == CacheState.QUEUED)) {
                if (entry.isDownloadable() && !entry.getAudioSource().isLocal()) {
                  radio.cacheService.requestDownload(entry.getUri(), false, false);
                }
              } else if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) {
                // A PLAYING or STREAMING mark that no longer belongs to the current track is reset
                // to STOPPED.
                if (!isPlaylistPlaying || !isMatch) {
                  radio.cacheService.setStatus(url, CacheState.STOPPED);
                  changeMade = true;
                }
              }
            }
            // The current track is marked even when the cache has no record for its URL. Stopped
            // playback sets nothing here.
            if (isPlaylistPlaying && isMatch) {
              if (radio.audioService.isPlaying()) {
                if (radio.audioService.isStreaming()) {
                  radio.cacheService.setStatus(url, CacheState.STREAMING);
                  changeMade = true;
                } else {
                  radio.cacheService.setStatus(url, CacheState.PLAYING);
                  changeMade = true;
                }
              } else if (radio.audioService.isPaused()) {
                radio.cacheService.setStatus(url, CacheState.PAUSED);
                changeMade = true;
              }
            }
          }
        }
      } else {
        // Without an audio service, only the downloaded flags are reconciled. Play-state marks are
        // left as they are.
        int length = radio.playlist.size();
        for (int i = 0; (i < length) && !isCancelled(); ++i) {
          AudioItem entry = radio.playlist.getItem(i);
          if (entry != null) {
            String url = entry.getUri();
            if (radio.cacheService.containsItem(url)) {
              CacheItem item = radio.cacheService.getItem(url);
              if (item.isDownloaded() && !(keepAll && radio.isCached(url))) {
                radio.cacheService.setDownloaded(url, false);
                changeMade = true;
              }
            }
          }
        }
      }
    }
    return changeMade;
  }

  @Override
  protected final void onCancelled() {
  }

  @Override
  protected final void onPostExecute(Object result) {
    // The unboxing relies on doInBackground always returning a Boolean.
    boolean changeMade = (Boolean) result;
    // The list is redrawn only when something changed and the task was not cancelled.
    if (!isCancelled() && changeMade) {
      BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }
}
