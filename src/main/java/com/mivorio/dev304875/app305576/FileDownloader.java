/*
 * Downloads one URL to a file per queued intent on the IntentService worker thread, and broadcasts
 * a DOWNLOADING, DOWNLOADED, CANCELLED or ERROR intent for each step, each carrying E_FROM_URI.
 * onHandleIntent reads the extras, calls downloadFile and then reports the outcome. Cancel
 * requests are handled in onStartCommand on the main thread before they reach the queue. They
 * share state with the worker through the volatile cancelled and fromUri fields and through the
 * current ProgressListener's cancelled flag.
 */
package com.mivorio.dev304875.app305576;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader
extends IntentService
{
    /**
     * Intercepted in onStartCommand, so an intent with this action never starts a download.
     */
    public static final String ACTION_CANCEL = "com.mivorio.dev304875.app305576.FileDownloader.action.CANCEL";
    
    /**
     * Every broadcast is sent with CATEGORY_DEFAULT, so receivers filtering on these actions must
     * accept that category.
     */
    public static final String BROADCAST_CANCELLED = "com.mivorio.dev304875.app305576.FileDownloader.broadcast.CANCELLED";
    public static final String BROADCAST_DOWNLOADED = "com.mivorio.dev304875.app305576.FileDownloader.broadcast.DOWNLOADED";
    public static final String BROADCAST_DOWNLOADING = "com.mivorio.dev304875.app305576.FileDownloader.broadcast.DOWNLOADING";
    public static final String BROADCAST_ERROR = "com.mivorio.dev304875.app305576.FileDownloader.broadcast.ERROR";
    public static final String BROADCAST_PROGRESS = "com.mivorio.dev304875.app305576.FileDownloader.broadcast.PROGRESS";
    
    public static final String E_ACCEPT_HEADER = "com.mivorio.dev304875.app305576.extra.ACCEPT_HEADER";
    /**
     * When the extra is absent, onHandleIntent reads false for E_AUTOPLAY and true for
     * E_OVERWRITE.
     */
    public static final String E_AUTOPLAY = "com.mivorio.dev304875.app305576.extra.AUTOPLAY";
    public static final String E_ERROR_MESSAGE = "com.mivorio.dev304875.app305576.extra.ERROR_MESSAGE";
    public static final String E_FROM_URI = "com.mivorio.dev304875.app305576.extra.FROM_URI";
    public static final String E_OVERWRITE = "com.mivorio.dev304875.app305576.extra.OVERWRITE";
    public static final String E_PROGRESS_BYTES = "com.mivorio.dev304875.app305576.extra.PROGRESS_BYTES";
    public static final String E_TOTAL_BYTES = "com.mivorio.dev304875.app305576.extra.TOTAL_BYTES";
    public static final String E_TO_PATH = "com.mivorio.dev304875.app305576.extra.TO_PATH";
    public static final String E_UNACCEPTABLE_MIME_TYPES = "com.mivorio.dev304875.app305576.extra.UNACCEPTABLE_MIME_TYPES";
    
    /**
     * Written on the main thread by onStartCommand and onDestroy and read on the worker thread
     * after each download, hence volatile.
     */
    private volatile boolean cancelled;
    /**
     * Set by the worker for the current intent, and read by onStartCommand to match a cancel
     * request's URI.
     */
    private volatile String fromUri;
    /**
     * Replaced on every download attempt and kept here so that a cancel or destroy can flag the
     * transfer in flight.
     */
    ProgressListener progressListener;
    
    public FileDownloader()
    {
        super("FileDownloader");
    }
    
    /**
     * Returns the target file on success, or without any network access when it exists and
     * overwrite is false. Returns null for null arguments or after an IOException, whose error it
     * broadcasts first. An unguessable filename throws IllegalArgumentException before the try
     * block.
     */
    private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite)
    {
        if ((fromUri == null) || (toPath == null))
            return null;
        
        File toFile = new File(toPath);
        // With a directory target the name comes from the URL: toPath "/sdcard/Music" with
        // ".../song.mp3" gives "/sdcard/Music/song.mp3".
        if (toFile.isDirectory())
        {
            String filename = URLUtil.guessFileName(fromUri, null, null);
            if (filename == null)
                throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
            toFile = new File(toFile, filename);
        }
        
        if ((!overwrite) && toFile.exists())
            return toFile;
        
        WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        // The lock is not reference counted, so the single release in finally frees it however
        // acquire ran. A failed acquire is only logged and the download goes on.
        WifiLock wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
        try
        {
            if (wifiLock != null)
            {
                //Keep the Wi-Fi radio awake while downloading.
                wifiLock.setReferenceCounted(false);
                try
                {
                    wifiLock.acquire();
                }
                catch (UnsupportedOperationException e)
                {
                    e.printStackTrace();
                }
            }
            
            String filepath = toFile.getAbsolutePath();
            
            Intent intent = new Intent();
            intent.setAction(BROADCAST_DOWNLOADING);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(E_FROM_URI, fromUri);
            intent.putExtra(E_TO_PATH, filepath);
            sendBroadcast(intent);
            
            // A local copy is passed on, while the field stays reachable from the main thread for
            // cancellation.
            progressListener = new ProgressListener(this, fromUri);
            
            final ProgressListener pl = progressListener;
            if (fromUri == null)
                throw new IllegalArgumentException("spec cannot be null");
            
            // When openConnection returns null, no transfer happens and the method still reaches
            // the final return of toFile.
            HttpURLConnection urlConnection = HttpUtil.openConnection(fromUri, acceptHeader, null, 30000, 60000);
            if (urlConnection != null)
            {
                // Raising FileNotFoundException sends a rejected content type down the IOException
                // path: an ERROR broadcast with "Unacceptable content-type." and a null result.
                if (unacceptableMimeTypes != null)
                    if (HttpUtil.hasUnacceptableContentType(urlConnection, unacceptableMimeTypes))
                        throw new FileNotFoundException("Unacceptable content-type.");
                
                HttpUtil.downloadToFile(urlConnection, toFile, pl);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            broadcastError(fromUri, e.getMessage());
            return null;
        }
        finally
        {
            // isHeld skips release when acquire failed. The finally runs on every exit from the
            // try, including runtime exceptions.
            if ((wifiLock != null) && wifiLock.isHeld())
                wifiLock.release();
        }
        return toFile;
    }
    
    private void broadcastCancelled(String url)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_CANCELLED);
        intent.putExtra(E_FROM_URI, url);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
        return;
    }
    
    private void broadcastError(String url, String error)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(E_FROM_URI, url);
        intent.putExtra(E_ERROR_MESSAGE, error);
        sendBroadcast(intent);
    }
    
    /**
     * Package-visible rather than private, so other classes in this package can report progress
     * through the service.
     */
    final void broadcastProgress(String url, long progressBytes, long totalBytes)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PROGRESS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(E_FROM_URI, url);
        intent.putExtra(E_PROGRESS_BYTES, progressBytes);
        intent.putExtra(E_TOTAL_BYTES, totalBytes);
        sendBroadcast(intent);
    }
    
    @Override
    public void onDestroy()
    {
        // Sets both flags so the worker's check after downloadFile returns reports a cancellation
        // instead of a completed download.
        cancelled = true;
        if (progressListener != null) progressListener.cancelled = true;
        super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(Intent intent)
    {
        fromUri = intent.getStringExtra(E_FROM_URI);
        String toPath = intent.getStringExtra(E_TO_PATH);
        String acceptHeader = intent.getStringExtra(E_ACCEPT_HEADER);
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra(E_UNACCEPTABLE_MIME_TYPES);
        // Overwrite defaults to true, so an existing file is downloaded again unless the caller
        // passes false.
        boolean overwrite = intent.getBooleanExtra(E_OVERWRITE, true);
        
        // The ERROR broadcast may carry a null E_FROM_URI here.
        if ((fromUri == null) || (toPath == null))
            broadcastError(fromUri, getString(R.string.error_invalid_parameters));
        else
        {
            File file = downloadFile(fromUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite);
            
            // Cancellation is checked first, so a download cancelled mid-way reports CANCELLED
            // even if a file was returned. A null file sends nothing more, because downloadFile
            // has already broadcast the error.
            if (cancelled)
                broadcastCancelled(fromUri);
            else if (file != null)
            {
                boolean autoplay = intent.getBooleanExtra(E_AUTOPLAY, false);
                
                Intent send = new Intent();
                send.setAction(BROADCAST_DOWNLOADED);
                send.addCategory(Intent.CATEGORY_DEFAULT);
                send.putExtra(E_FROM_URI, fromUri);
                send.putExtra(E_TO_PATH, file.getAbsolutePath());
                send.putExtra(E_AUTOPLAY, autoplay);
                sendBroadcast(send);
            }
        }
    }
    
    /**
     * Runs on the main thread, so a cancel can act while the worker is busy, rather than waiting
     * behind the download it targets.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            String action = intent.getAction();
            if ((action != null) && (action.equals(ACTION_CANCEL)))
            {
                String url = intent.getStringExtra(E_FROM_URI);
                //A missing URI cancels any download; otherwise it must match the current one.
                if ((url == null) || ((url.length() > 0) && url.equals(fromUri)))
                {
                    cancelled = true;
                    if (progressListener != null) progressListener.cancelled = true;
                    broadcastCancelled(fromUri);
                    stopSelf();
                }
                // A cancel is never queued as a download.
                return START_NOT_STICKY;
            }
        }
        // Every other intent goes to the IntentService queue and is later passed to
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
