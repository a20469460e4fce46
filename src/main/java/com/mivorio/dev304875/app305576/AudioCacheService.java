/*
 * Keeps a store of audio cache entries inside an Android service and hands persistence and
 * downloads to other services, whose results come back as broadcasts. Requests reach the service
 * through onStartCommand actions or through public methods. Saving and loading go to
 * AudioCacheSaver and AudioCacheLoader, and downloads go to FileDownloader. Three inner receivers,
 * registered in onCreate, match each result against the file name or URI the service is tracking,
 * update the shared state, and re-broadcast under AudioCache actions. A cache switch saves the
 * current file first and loads the pending one once the saver reports any outcome.
 */
package com.mivorio.dev304875.app305576;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * The CacheStore methods forward to the held cache, and each guards against a null cache because
 * onDestroy sets it to null; with no cache they return neutral values such as "", false, NONE or
 * CacheItem.empty().
 */
public class AudioCacheService extends Service implements CacheStore {
    /**
     * Active store, replaced by the loader receiver with the map it receives. The casts in
     * startSaving and the loader receiver assume it is an AudioCacheMap.
     */
    CacheStore cache;
    CacheListener listener;
    /**
     * Set only when a load finishes with LOADED. onDestroy saves to it, and switchCache compares
     * against it.
     */
    String cacheFileName;
    /**
     * File to load after the current save ends; "" means nothing is queued. It is set by
     * switchCache and consumed by the saver receiver or loadCache.
     */
    String pendingFileName;
    /**
     * The saving and loading flags pair with their file names, and the names are reset to "" when
     * a job ends. A result broadcast counts only if its FILENAME extra equals the stored name, so
     * results of superseded jobs are ignored.
     */
    boolean isSaving;
    String savingFileName;
    boolean isLoading;
    String loadingFileName;
    /**
     * Each receiver is non-null only while registered, which lets onCreate and onDestroy skip
     * double registration or unregistration.
     */
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private FileDownloaderReceiver downloaderReceiver;
    private final Handler handler;

    /**
     * Turns AudioCacheLoader broadcasts into service state. It is static and reaches the service
     * only through the reference passed to its constructor.
     */
    static class AudioCacheLoaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public AudioCacheLoaderReceiver(AudioCacheService audioCacheService) {
            service = audioCacheService;
        }

        /**
         * Each branch acts only when the broadcast's file name equals loadingFileName. A late
         * result for a file the service is no longer loading leaves the state untouched.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev304875.app305576.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev304875.app305576.extra.FILENAME");
                if (filename != null && filename.equals(service.loadingFileName)) {
                    service.cacheFileName = filename;
                    // The loaded map replaces the whole store, so entries and statuses from the
                    // previous file are no longer reachable through the service.
                    service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev304875.app305576.extra.AUDIO_CACHE");
                    // Clears a queued switch to this same file so the saver receiver will not
                    // start loading it again.
                    if (filename.equals(service.pendingFileName)) {
                        service.pendingFileName = "";
                    }
                    // The new map gets a fresh listener built around this receiver, because the
                    // listener set in onCreate belonged to the map that was just replaced.
                    service.cache.setListener(new CacheLoadListener(this));
                    service.broadcastLoaded(filename);
                    // The loading state is cleared after LOADED is broadcast, so listeners still
                    // see isLoading true at that moment.
                    service.isLoading = false;
                    service.loadingFileName = "";
                }
            } else if ("com.mivorio.dev304875.app305576.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev304875.app305576.extra.FILENAME");
                if (filename != null && filename.equals(service.loadingFileName)) {
                    service.broadcastCancelled(filename);
                    service.isLoading = false;
                    service.loadingFileName = "";
                }
            } else if ("com.mivorio.dev304875.app305576.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev304875.app305576.extra.FILENAME");
                if (filename != null && filename.equals(service.loadingFileName)) {
                    service.broadcastError();
                    service.isLoading = false;
                    service.loadingFileName = "";
                }
            }
        }
    }

    /**
     * Turns AudioCacheSaver broadcasts into service state and then starts any load that
     * switchCache queued.
     */
    static class AudioCacheSaverReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public AudioCacheSaverReceiver(AudioCacheService audioCacheService) {
            service = audioCacheService;
        }

        /**
         * All three outcomes (saved, cancelled, error) end with the same pending-load step. A
         * cache switch therefore continues even when the save fails. For example, after
         * switchCache("b.dat") while "a.dat" is active, an ERROR for "a.dat" still calls
         * loadCache("b.dat").
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev304875.app305576.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev304875.app305576.extra.FILENAME");
                if (filename != null && filename.equals(service.savingFileName)) {
                    service.broadcastSaved(filename);
                    // savingFileName must be reset before the next save of the same file,
                    // otherwise the guard in startSaving would refuse it.
                    service.isSaving = false;
                    service.savingFileName = "";
                    if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                        service.loadCache(service.pendingFileName);
                        // loadCache has already cleared pendingFileName when it matched. This
                        // second clear also covers the case where loadCache refused the name, for
                        // example because that file was already loading.
                        service.pendingFileName = "";
                    }
                }
            } else if ("com.mivorio.dev304875.app305576.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev304875.app305576.extra.FILENAME");
                if (filename != null && filename.equals(service.savingFileName)) {
                    service.broadcastCancelled(filename);
                    service.isSaving = false;
                    service.savingFileName = "";
                    if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                        service.loadCache(service.pendingFileName);
                        service.pendingFileName = "";
                    }
                }
            } else if ("com.mivorio.dev304875.app305576.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev304875.app305576.extra.FILENAME");
                if (filename != null && filename.equals(service.savingFileName)) {
                    service.broadcastError();
                    service.isSaving = false;
                    service.savingFileName = "";
                    if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                        service.loadCache(service.pendingFileName);
                        service.pendingFileName = "";
                    }
                }
            }
        }
    }

    /**
     * Maps FileDownloader broadcasts onto the status of cache items. URIs that are empty or
     * unknown to the cache are ignored.
     */
    static class FileDownloaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public FileDownloaderReceiver(AudioCacheService audioCacheService) {
            service = audioCacheService;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String uri;
            String action = intent.getAction();
            // A DOWNLOADING broadcast marks the item and passes the destination path on to
            // listeners.
            if ("com.mivorio.dev304875.app305576.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                uri = intent.getStringExtra("com.mivorio.dev304875.app305576.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && service.cache.containsItem(uri)) {
                    String dest = intent.getStringExtra("com.mivorio.dev304875.app305576.extra.TO_PATH");
                    service.cache.setStatus(uri, CacheState.DOWNLOADING);
                    service.broadcastDownloading(uri, dest);
                }
            }
            // On success the item gets both the downloaded flag and the DOWNLOADED status. The
            // autoplay flag defaults to false if the extra is missing, and it is forwarded
            // unchanged.
            if ("com.mivorio.dev304875.app305576.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                uri = intent.getStringExtra("com.mivorio.dev304875.app305576.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && service.cache.containsItem(uri)) {
                    String dest = intent.getStringExtra("com.mivorio.dev304875.app305576.extra.TO_PATH");
                    service.cache.setDownloaded(uri, true);
                    service.cache.setStatus(uri, CacheState.DOWNLOADED);
                    boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev304875.app305576.extra.AUTOPLAY", false);
                    service.broadcastDownloaded(uri, dest, autoPlay);
                }
            } else if ("com.mivorio.dev304875.app305576.FileDownloader.broadcast.CANCELLED".equals(action)) {
                uri = intent.getStringExtra("com.mivorio.dev304875.app305576.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && service.cache.containsItem(uri)) {
                    service.cache.setStatus(uri, CacheState.CANCELLED);
                }
            } else if ("com.mivorio.dev304875.app305576.FileDownloader.broadcast.ERROR".equals(action)) {
                uri = intent.getStringExtra("com.mivorio.dev304875.app305576.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && service.cache.containsItem(uri)) {
                    service.cache.setStatus(uri, CacheState.ERROR);
                    String errorMessage = intent.getStringExtra("com.mivorio.dev304875.app305576.extra.ERROR_MESSAGE");
                    // A missing or empty message falls back to the generic error broadcast, whose
                    // FILE extra is "", so listeners cannot tell which URI failed.
                    if (errorMessage == null || errorMessage.length() <= 0) {
                        service.broadcastError();
                    } else {
                        service.broadcastErrorMessage(uri, errorMessage);
                    }
                }
            }
        }
    }

    /**
     * The two name fields start as "" so that comparisons and length checks on them work before
     * any load. savingFileName and loadingFileName stay null until onCreate resets them.
     */
    public AudioCacheService() {
        cacheFileName = "";
        pendingFileName = "";
        cache = new AudioCacheMap();
        handler = new Handler();
    }

    /**
     * Hands a copy of the whole map to AudioCacheSaver as a Parcelable extra. A repeat request for
     * the file being saved is dropped until the saver reports back, but a request for a different
     * file replaces savingFileName, so only the latest save's result is matched.
     */
    private void startSaving(String fileName) {
        if (fileName != null && fileName.length() > 0 && cache != null && !fileName.equals(savingFileName)) {
            Intent i = new Intent(this, AudioCacheSaver.class);
            i.putExtra("com.mivorio.dev304875.app305576.extra.AUDIO_CACHE", (AudioCacheMap) cache);
            i.putExtra("com.mivorio.dev304875.app305576.extra.FILENAME", fileName);
            // The state is recorded before startService so that a result broadcast arriving later
            // finds a matching savingFileName.
            isSaving = true;
            savingFileName = fileName;
            startService(i);
        }
    }

    @Override
    public final CacheItem getItem(String uri) {
        return cache != null ? cache.getItem(uri) : CacheItem.empty();
    }

    @Override
    public final String getCacheDirPath() {
        return cache != null ? cache.getCacheDirPath() : "";
    }

    @Override
    public final void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public final void setProgress(String uri, int progress) {
        if (cache != null) {
            cache.setProgress(uri, progress);
        }
    }

    @Override
    public final void setItemState(String uri, int progress, CacheState state) {
        if (cache != null) {
            cache.setItemState(uri, progress, state);
        }
    }

    @Override
    public final void setStatus(String uri, CacheState status) {
        if (cache != null) {
            cache.setStatus(uri, status);
        }
    }

    @Override
    public final void setPath(String uri, String path) {
        if (cache != null) {
            cache.setPath(uri, path);
        }
    }

    final void broadcastDownloaded(String uri, String path, boolean autoPlay) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev304875.app305576.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev304875.app305576.extra.FROM_URI", uri);
        intent.putExtra("com.mivorio.dev304875.app305576.extra.TO_PATH", path);
        intent.putExtra("com.mivorio.dev304875.app305576.extra.AUTOPLAY", autoPlay);
        sendBroadcast(intent);
    }

    @Override
    public final void setDownloaded(String uri, boolean downloaded) {
        if (cache != null) {
            cache.setDownloaded(uri, downloaded);
        }
    }

    /**
     * Returns true when a download was started or the file was already present, and false for a
     * null cache, an empty URI or unavailable storage. When overwrite is false, an item marked
     * cached whose file still exists is reported as ALREADY_IN_CACHE and set to READY without any
     * download. If the cached file has vanished, the code falls through and downloads it again.
     */
    public final boolean requestDownload(String uri, boolean overwrite, boolean autoPlay) {
        String path;
        if (cache == null || uri == null || uri.length() <= 0) {
            return false;
        }
        if (!overwrite && cache.isCached(uri)) {
            path = cache.getPath(uri);
            if (new File(path).exists()) {
                cache.setStatus(uri, CacheState.READY);
                Intent intent = new Intent();
                intent.setAction("com.mivorio.dev304875.app305576.AudioCache.broadcast.ALREADY_IN_CACHE");
                intent.addCategory("android.intent.category.DEFAULT");
                intent.putExtra("com.mivorio.dev304875.app305576.extra.FROM_URI", uri);
                intent.putExtra("com.mivorio.dev304875.app305576.extra.TO_PATH", path);
                intent.putExtra("com.mivorio.dev304875.app305576.extra.AUTOPLAY", autoPlay);
                sendBroadcast(intent);
                return true;
            }
        }
        if (!CacheSettings.isStorageAvailable()) {
            return false;
        }
        // Ordering matters here: the status becomes QUEUED, the cache directory is created, and a
        // new path is stored, all before the downloader starts. The TO_PATH extra reads the path
        // back through getPath, so it is the stored value.
        cache.setStatus(uri, CacheState.QUEUED);
        new File(cache.getCacheDirPath()).mkdirs();
        path = cache.createPath(uri);
        cache.setPath(uri, path);
        Intent intentDownload = new Intent(this, FileDownloader.class);
        intentDownload.putExtra("com.mivorio.dev304875.app305576.extra.FROM_URI", uri);
        intentDownload.putExtra("com.mivorio.dev304875.app305576.extra.TO_PATH", cache.getPath(uri));
        // Only the overwrite argument decides whether the cache check above is skipped. The
        // downloader itself is always told OVERWRITE false, is asked for audio content, and
        // receives text/html as the one MIME type in its unacceptable list.
        intentDownload.putExtra("com.mivorio.dev304875.app305576.extra.ACCEPT_HEADER", "audio/*");
        intentDownload.putExtra("com.mivorio.dev304875.app305576.extra.AUTOPLAY", autoPlay);
        intentDownload.putExtra("com.mivorio.dev304875.app305576.extra.OVERWRITE", false);
        ArrayList<String> unacceptableContentTypes = new ArrayList<>();
        unacceptableContentTypes.add("text/html");
        intentDownload.putStringArrayListExtra("com.mivorio.dev304875.app305576.extra.UNACCEPTABLE_MIME_TYPES", unacceptableContentTypes);
        startService(intentDownload);
        return true;
    }

    /**
     * Four methods send the same AudioCache ERROR action: this one, broadcastErrorMessage,
     * broadcastErrorFile and the file-download error path. Listeners can tell them apart only by
     * the extras: here FILE is "" and there is no message.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev304875.app305576.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev304875.app305576.extra.FILE", "");
        sendBroadcast(intent);
    }

    /**
     * The status goes out as the enum constant's name string, so a receiver has to parse it with
     * CacheState.valueOf to get the value back.
     */
    final void broadcastStatus(String uri, CacheState status) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev304875.app305576.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev304875.app305576.extra.STATUS", status.name());
        intent.putExtra("com.mivorio.dev304875.app305576.extra.FILE", uri);
        sendBroadcast(intent);
    }

    final void broadcastDownloading(String uri, String path) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev304875.app305576.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev304875.app305576.extra.FROM_URI", uri);
        intent.putExtra("com.mivorio.dev304875.app305576.extra.TO_PATH", path);
        sendBroadcast(intent);
    }

    @Override
    public final boolean containsItem(String uri) {
        return cache != null ? cache.containsItem(uri) : false;
    }

    final void broadcastDeleted(String uri, String path) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev304875.app305576.AudioCache.broadcast.DELETED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev304875.app305576.extra.FROM_URI", uri);
        intent.putExtra("com.mivorio.dev304875.app305576.extra.TO_PATH", path);
        sendBroadcast(intent);
    }

    @Override
    public final boolean isCached(String uri) {
        return cache != null ? cache.isCached(uri) : false;
    }

    @Override
    public final CacheState getStatus(String uri) {
        return cache != null ? cache.getStatus(uri) : CacheState.NONE;
    }

    final void broadcastErrorMessage(String uri, String errorMessage) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev304875.app305576.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev304875.app305576.extra.ERROR_MESSAGE", errorMessage);
        intent.putExtra("com.mivorio.dev304875.app305576.extra.FILE", uri);
        sendBroadcast(intent);
    }

    @Override
    public final String getPath(String uri) {
        return cache != null ? cache.getPath(uri) : "";
    }

    @Override
    public final String getFileName(String path) {
        return cache != null ? cache.getFileName(path) : "";
    }

    @Override
    public final String createPath(String uri) {
        return cache != null ? cache.createPath(uri) : "";
    }

    /**
     * Starts AudioCacheLoader for the named file. A request for the file already being loaded is
     * ignored, while a different name takes over loadingFileName, so results for the older load
     * are then discarded. The current cache stays in use until LOADED arrives.
     */
    final void loadCache(String fileName) {
        if (fileName != null && fileName.length() > 0 && cache != null && !fileName.equals(loadingFileName)) {
            Intent i = new Intent(this, AudioCacheLoader.class);
            i.putExtra("com.mivorio.dev304875.app305576.extra.FILENAME", fileName);
            isLoading = true;
            loadingFileName = fileName;
            startService(i);
            // Once this file is being loaded it no longer counts as a queued switch.
            if (fileName.equals(pendingFileName)) {
                pendingFileName = "";
            }
        }
    }

    /**
     * Each bind creates a new ServiceBinder wrapping this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    /**
     * Ensures a usable map and registers the three receivers once. Replacing the
     * AudioCacheMap.EMPTY value gives the service an editable map of its own.
     */
    @Override
    public void onCreate() {
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap();
        }
        cache.setListener(new CacheMapListener(this));
        if (downloaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev304875.app305576.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev304875.app305576.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.mivorio.dev304875.app305576.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev304875.app305576.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            downloaderReceiver = new FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerAppReceiver(downloaderReceiver, intentFilter);
            }
        }
        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev304875.app305576.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.mivorio.dev304875.app305576.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev304875.app305576.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            saverReceiver = new AudioCacheSaverReceiver(this);
            // Registering a receiver also resets its job state, because no save or load started
            // before this point can be matched any more.
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, filter);
                isSaving = false;
                savingFileName = "";
            }
        }
        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev304875.app305576.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.mivorio.dev304875.app305576.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev304875.app305576.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, filter);
                isLoading = false;
                loadingFileName = "";
            }
        }
    }

    /**
     * The RECEIVER_NOT_EXPORTED flag exists only from API 33. With it, the receivers do not take
     * broadcasts sent by other apps. Older versions use the two-argument overload.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Receivers are unregistered first. savingFileName is reset to "", so the final startSaving
     * passes its duplicate guard, but its result is no longer received here. The save must come
     * before cache is set to null, because startSaving does nothing without a cache.
     */
    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            isSaving = false;
            savingFileName = "";
        }
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            isLoading = false;
            loadingFileName = "";
        }
        startSaving(cacheFileName);
        // Detaching the listener stops the discarded map from calling back into the service after
        // it is destroyed.
        if (cache != null) {
            cache.setListener(null);
        }
        cache = null;
    }

    /**
     * Returns START_NOT_STICKY: the service is not recreated after being killed, so it
     * is not restarted with a null intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every action, including START and unknown ones, returns START_NOT_STICKY. A missing
        // FILENAME extra for saving or loading falls back to the one default file name.
        String action = intent.getAction();
        if (action.equals("com.mivorio.dev304875.app305576.AudioCache.action.START")) {
            return START_NOT_STICKY;
        }
        if (action.equals("com.mivorio.dev304875.app305576.AudioCache.action.SAVE_CACHE")) {
            String fileName = intent.getStringExtra("com.mivorio.dev304875.app305576.extra.FILENAME");
            if (fileName == null || fileName.length() == 0) {
                fileName = "com.mivorio.dev304875.app305576_cache.dat";
            }
            startSaving(fileName);
        } else if (action.equals("com.mivorio.dev304875.app305576.AudioCache.action.LOAD_CACHE")) {
            String fileName = intent.getStringExtra("com.mivorio.dev304875.app305576.extra.FILENAME");
            if (fileName == null || fileName.length() == 0) {
                fileName = "com.mivorio.dev304875.app305576_cache.dat";
            }
            loadCache(fileName);
        } else if (action.equals("com.mivorio.dev304875.app305576.AudioCache.action.SET_ITEM")) {
            // nothing to do for SET_ITEM
        } else {
            // DOWNLOAD and DELETE ignore the boolean results of requestDownload and deleteItem, so
            // failures are not reported through this path.
            if (action.equals("com.mivorio.dev304875.app305576.AudioCache.action.DOWNLOAD")) {
                requestDownload(intent.getStringExtra("com.mivorio.dev304875.app305576.extra.FROM_URI"), intent.getBooleanExtra("com.mivorio.dev304875.app305576.extra.OVERWRITE", false), intent.getBooleanExtra("com.mivorio.dev304875.app305576.extra.AUTOPLAY", false));
            } else if (action.equals("com.mivorio.dev304875.app305576.AudioCache.action.DELETE")) {
                deleteItem(intent.getStringExtra("com.mivorio.dev304875.app305576.extra.FROM_URI"));
            }
        }
        return START_NOT_STICKY;
    }

    // Saves the current cache first; the new one is loaded once saving has finished.
    public final void switchCache(String fileName) {
        // There are three cases. With no current file, for example cacheFileName "", "b.dat" is
        // loaded at once. With "a.dat" active, "b.dat" becomes pending and "a.dat" is saved.
        // Asking for the active file only clears any pending switch. A null or empty name does
        // nothing.
        if (fileName != null && fileName.length() > 0) {
            if (cacheFileName == null || cacheFileName.length() == 0) {
                loadCache(fileName);
            } else if (!fileName.equals(cacheFileName)) {
                pendingFileName = fileName;
                startSaving(cacheFileName);
            } else {
                pendingFileName = "";
            }
        }
    }

    /**
     * A cancel intent goes to FileDownloader only when the item is DOWNLOADING. QUEUED items and
     * items in any other state get no request, and their status is left unchanged here.
     */
    public final void cancelDownload(String uri) {
        if (cache != null && uri != null && uri.length() > 0) {
            CacheState state = cache.getStatus(uri);
            if (state != CacheState.QUEUED && state == CacheState.DOWNLOADING) {
                Intent intent = new Intent("com.mivorio.dev304875.app305576.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
                intent.putExtra("com.mivorio.dev304875.app305576.extra.FROM_URI", uri);
                startService(intent);
            }
        }
    }

    /**
     * Returns false without doing anything when storage is unavailable or the item is not cached.
     * It returns true when a delete was started, when the file was already gone, or when no path
     * is stored.
     */
    public final boolean deleteItem(String uri) {
        if (cache == null || uri == null || uri.length() <= 0 || !CacheSettings.isStorageAvailable() || !cache.isCached(uri)) {
            return false;
        }
        String path = cache.getPath(uri);
        // An item with no stored path has no file to remove, so it counts as deleted and its flags
        // are left as they are.
        if (path == null || path.length() <= 0) {
            return true;
        }
        if (new File(path).exists()) {
            // An existing file is handed to CacheDeleteTask with its own callback, so the status
            // update happens there and not in this method.
            new CacheDeleteTask(new CacheDeleteCallback(this, uri, path)).execute(path);
            return true;
        }
        // The file is already gone, so the entry is reset at once without a background delete.
        cache.setDownloaded(uri, false);
        // A vanished file leaves the item READY but not downloaded, the same as the entry being
        // reset.
        cache.setStatus(uri, CacheState.READY);
        return true;
    }

    final void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev304875.app305576.AudioCache.broadcast.SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev304875.app305576.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    final void broadcastLoaded(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev304875.app305576.AudioCache.broadcast.LOADED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev304875.app305576.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    final void broadcastCancelled(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev304875.app305576.AudioCache.broadcast.CANCELLED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev304875.app305576.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    /**
     * Like broadcastError, but FILE carries the given name instead of "".
     */
    final void broadcastErrorFile(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev304875.app305576.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev304875.app305576.extra.FILE", fileName);
        sendBroadcast(intent);
    }

    /**
     * Returning true asks Android to call onRebind, rather than onBind, when clients bind again
     * after all have unbound.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }
}
