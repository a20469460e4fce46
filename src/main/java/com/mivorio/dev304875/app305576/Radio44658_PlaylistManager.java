package com.mivorio.dev304875.app305576;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass that loads, expands and saves {@link Playlist}s
 * on a separate handler thread.
 */
public class Radio44658_PlaylistManager extends IntentService {
  /**
   * builds {@link Playlist}s from passed strings.
   */
  private volatile PlaylistBuilder builder;

  /**
   * true if the current action is cancelled, else false.
   */
  private volatile boolean cancelled;

  /**
   * serializes or deserialises {@link Playlist}s.
   */
  private volatile PlaylistSerializer serializer;

  /**
   * the current status of the playlist manager.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  /**
   * creates an PlaylistManager service.
   */
  public Radio44658_PlaylistManager() {
    super("Radio44658_PlaylistManager");
  }

  /**
   * loads the playlist file if present. if a playlist file exists and it is not older than the passed
   * maximum age, the saved playlist is returned, otherwise null is returned.
   *
   * @return the playlist if not stale, else null.
   */
  private Playlist loadSavedPlaylist(String filename, long maxAgePlaylistMillisecs) {
    Playlist result = null;

    serializer = new PlaylistSerializer();
    if (serializer != null) {
      try {
        // The time is taken before reading the file, so time spent loading does not count toward
        // the playlist's age.
        long now = System.currentTimeMillis();
        serializer.load(this, filename); // read the requested playlist file

        // If the serializer was cancelled, the status stays LOADING; if it failed, it becomes
        // ERROR_LOADING. Null is returned in both cases.
        if (!serializer.isCancelled() && !serializer.hasFailed()) {
          // Example: with the default max age of 86400000 ms (one day), a playlist saved 90000000
          // ms ago is stale. A timestamp in the future gives a negative age and is also treated as
          // stale.
          long age = now - serializer.timestamp;

          // a max age of zero or less means the saved playlist never goes stale
          if (maxAgePlaylistMillisecs > 0 && (age < 0 || age > maxAgePlaylistMillisecs)) {
            setStatus(PlaylistStatus.STALE);
          } else {
            result = serializer.toPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          }
        } else if (serializer.hasFailed()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      } catch (FileNotFoundException fnfe) {
        Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException ioe) {
        ioe.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return result;
  }

  static PlaylistStatus readStatus(ContextWrapper context) {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;
    final SharedPreferences sharedPrefs =
        context.getSharedPreferences("com.mivorio.dev304875.app305576.Radio44658.PlaylistManager",
            MODE_PRIVATE);
    // The stored string must be a PlaylistStatus constant name, because valueOf throws for any
    // other value.
    if ((sharedPrefs != null) && sharedPrefs.contains("STATUS")) {
      result = PlaylistStatus.valueOf(
          sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }

    return result;
  }

  /**
   * serialises a {@link Playlist} instance to the passed filename and broadcasts the result.
   *
   * @param playlist the playlist to save.
   * @param filename the name of the file to save the playlist to.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    // A rejected save is still broadcast, so listeners waiting on a save always receive a reply.
    if ((playlist == null) || (filename == null) || "".equals(filename)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    } else {
      setStatus(PlaylistStatus.SAVING); // need to set this even if it is already saving, for flagging spinner, etc
      serializer = new PlaylistSerializer(playlist);

      if (serializer != null) {
        try {
          serializer.save(this, filename);
          setStatus(PlaylistStatus.SAVED);
          broadcastSaved(filename);
        } catch (IOException e) {
          e.printStackTrace();
          setStatus(PlaylistStatus.ERROR_SAVING);
          broadcastError(filename, null);
        }
      }
    }
  }

  /**
   * stores the new status in base class variable 'status' as well as in SharedPreferences.
   *
   * @param newStatus the current status of the playlist manager.
   */
  private void setStatus(PlaylistStatus newStatus) {
    // Callers must set the status before broadcastError or broadcastNotLoaded, because those put
    // the current status into the intent.
    status = newStatus;

    // set the status in shared preferences.
    final SharedPreferences sharedPrefs =
        getSharedPreferences("com.mivorio.dev304875.app305576.Radio44658.PlaylistManager", MODE_PRIVATE);
    if (sharedPrefs != null) {
      // commit writes synchronously, so readStatus sees the new status once this method returns.
      // This lets other components check progress without binding to the service.
      SharedPreferences.Editor editor = sharedPrefs.edit();
      if (editor != null) {
        editor.putString("STATUS", newStatus.name());
        editor.commit();
      }
    }
  }

  /**
   * callers can be listening for this standard broadcast message.
   *
   * @param playlistFilename the name of the file containing the saved playlist.
   */
  private void broadcastError(String playlistFilename, String expandingPlaylistID) {
    final Intent broadcastIntent = new Intent();
    broadcastIntent.setAction("com.mivorio.dev304875.app305576.Radio44658.PlaylistManager.broadcast.ERROR");
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.STATUS", status.name());

    // The filename and playlist id extras are added only when they are non-null, so receivers must
    // allow for either one being missing.
    if (playlistFilename != null) {
      broadcastIntent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.FILENAME",
          playlistFilename);
    }

    if (expandingPlaylistID != null) {
      broadcastIntent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.PLAYLIST_ID",
          expandingPlaylistID);
    }

    sendBroadcast(broadcastIntent);
  }

  /**
   * callers can be listening for this standard broadcast message.
   *
   * @param filename the name of the file containing the saved playlist.
   */
  private void broadcastSaved(String filename) {
    final Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(
        "com.mivorio.dev304875.app305576.Radio44658.PlaylistManager.broadcast.PLAYLIST_SAVED");
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.FILENAME", filename);
    sendBroadcast(broadcastIntent);
  }

  /**
   * mainly for GUI updates using an app-global broadcast receiver.
   *
   * @return true if the Playlist Manager is expanding a playlist, else false.
   */
  static boolean isExpanding(ContextWrapper context) {
    return readStatus(context) == PlaylistStatus.EXPANDING;
  }

  /**
   * mainly for GUI updates using an app-global broadcast receiver.
   *
   * @return true if the Playlist Manager is loading or expanding a playlist, else false.
   */
  static boolean isLoadingOrExpanding(ContextWrapper context) {
    PlaylistStatus thisStatus = readStatus(context);

    return (thisStatus == PlaylistStatus.LOADING || thisStatus == PlaylistStatus.EXPANDING);
  }

  /**
   * mainly for GUI updates using an app-global broadcast receiver.
   *
   * @return true if the Playlist Manager is saving or expanding a playlist, else false.
   */
  static boolean isSavingOrExpanding(ContextWrapper context) {
    PlaylistStatus thisStatus = readStatus(context);

    return (thisStatus == PlaylistStatus.SAVING || thisStatus == PlaylistStatus.EXPANDING);
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  /**
   * called when the playlist manager is destroyed.
   */
  @Override
  public void onDestroy() {
    // These fields are volatile because onDestroy and onStartCommand run on the main thread while
    // onHandleIntent writes them on the worker thread.
    if ((status != PlaylistStatus.SAVING) && (serializer != null) && (serializer.isPending() ||
        serializer.isRunning())) {
      // Only this job's state is set to cancelled; it is not stopped directly.
      serializer.state = JobState.CANCELLED; // a save in progress is left to finish
    }

    if ((builder != null) && (builder.isPending() || builder.isRunning())) {
      builder.cancel();
    }

    super.onDestroy();
  }

  /**
   * handles the load, expand and save actions; cancellation is handled in
   * {@link #onStartCommand(Intent, int, int)}.
   *
   * @param intent the intent to handle.
   */
  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();

      if ("com.mivorio.dev304875.app305576.Radio44658.PlaylistManager.action.LOAD".equals(action)) {
        // load playlist
        setStatus(PlaylistStatus.LOADING);
        final String filename =
            intent.getStringExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.FILENAME");
        // If no max age is passed, it defaults to 86400000 ms, which is 24 hours.
        final long maxAgePlaylistsMillisecs =
            intent.getLongExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.MAX_AGE_MILLISECS",
                86400000L);

        if ((filename != null) && !"".equals(filename)) {
          Playlist result = loadSavedPlaylist(filename, maxAgePlaylistsMillisecs);

          // Checked after the load because a cancel can arrive on the main thread while the file
          // is being read. In that case cancellation takes priority over any playlist that was
          // loaded.
          if (cancelled || (serializer != null && serializer.isCancelled()) ||
              (builder != null && builder.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          } else if (result != null) { // saved playlist loaded and fresh
            broadcastLoaded(filename, result);
          } else { // no usable saved playlist
            // The broadcast carries the status as the reason: STALE, NOT_FOUND or ERROR_LOADING.
            broadcastNotLoaded(filename);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
      } else if ("com.mivorio.dev304875.app305576.Radio44658.PlaylistManager.action.EXPAND".equals(action)) {
        // expand playlist
        setStatus(PlaylistStatus.EXPANDING);
        final Playlist pmPlaylist =
            intent.getParcelableExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.PLAYLIST");

        if (pmPlaylist != null) {
          // The id is kept here so the error broadcasts below can name the playlist even when no
          // result was built.
          final String pmPlaylistID = pmPlaylist.getId();
          // All four ids default to 0. Each must name a string-array resource, because
          // getStringArray throws for an id it cannot find.
          final int filesResID =
              intent.getIntExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.FILES_RES_ID", 0);
          final int titlesResId =
              intent.getIntExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.TITLES_RES_ID", 0);
          final int descriptionsResId =
              intent.getIntExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          final int streamTypesResId =
              intent.getIntExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          final String filename =
              intent.getStringExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.FILENAME");
          // A null filename passes this check. savePlaylist then rejects it with ERROR_SAVING
          // after EXPANDED has already been broadcast.
          final boolean saveAfterExpanding =
              !"".equals(filename) && intent.getBooleanExtra(
                  "com.mivorio.dev304875.app305576.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

          final Playlist pmResult;

          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, pmPlaylist.getId());
            pmResult = null;
          } else if (pmPlaylist != null) {
            final Resources resources = getResources();
            if (resources != null) {
              builder = new PlaylistBuilder(pmPlaylist.getId(), pmPlaylist.getActivityClassName());
              if (builder != null) {
                final String[] pmFiles = resources.getStringArray(filesResID);
                final String[] pmTitles = resources.getStringArray(titlesResId);
                final String[] pmDescs = resources.getStringArray(descriptionsResId);
                final String[] pmAudioTypes = resources.getStringArray(streamTypesResId);
                pmResult =
                    builder.setTitle(pmPlaylist.getTitle()).setDescription(pmPlaylist.getDescription())
                        .addTracks(pmFiles, pmTitles, pmDescs, pmAudioTypes).build();
              } else {
                pmResult = null;
              }
            } else {
              pmResult = null;
            }
          } else {
            pmResult = null;
          }

          // Builder cancellation is checked first, so a build that returned a result after a
          // cancel is still reported as cancelled.
          if ((builder != null) && builder.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, pmPlaylistID);
          } else if (pmResult != null) {
            // EXPANDED is set and broadcast before saving, so listeners get the expanded playlist
            // even if the later save fails.
            setStatus(PlaylistStatus.EXPANDED);
            broadcastExpanded(pmResult);

            if (saveAfterExpanding) {
              savePlaylist(pmResult, filename);
            }
          } else if (!cancelled) {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, pmPlaylistID);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      } else if ("com.mivorio.dev304875.app305576.Radio44658.PlaylistManager.action.SAVE".equals(action)) {
        // The status is set here and set again inside savePlaylist, so listeners see SAVING before
        // the playlist extra is read.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(
            intent.<Playlist>getParcelableExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.PLAYLIST"),
            intent.getStringExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.FILENAME"));
      }
    }
  }

  /**
   * broadcasts that the passed playlist has been loaded from the passed filename.
   *
   * @param filename the name of the file containing the stored playlist.
   * @param playlist the instance of the loaded {@link Playlist}.
   */
  private void broadcastLoaded(String filename, Playlist playlist) {
    if (playlist != null) {
      final Intent broadcastIntent = new Intent();
      broadcastIntent.setAction(
          "com.mivorio.dev304875.app305576.Radio44658.PlaylistManager.broadcast.PLAYLIST_LOADED");
      broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
      broadcastIntent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.PLAYLIST", playlist);
      broadcastIntent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.FILENAME", filename);
      sendBroadcast(broadcastIntent);
    }
  }

  /**
   * broadcasts that the passed playlist has not been loaded from the passed filename.
   *
   * @param filename the name of the file that was not loaded.
   */
  private void broadcastNotLoaded(String filename) {
    final Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(
        "com.mivorio.dev304875.app305576.Radio44658.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.STATUS", status.name());
    broadcastIntent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.FILENAME", filename);
    sendBroadcast(broadcastIntent);
  }

  /**
   * broadcasts that the passed playlist has been expanded.
   *
   * @param playlist the instance of the expanded {@link Playlist}.
   */
  private void broadcastExpanded(Playlist playlist) {
    if (playlist != null) {
      final Intent broadcastIntent = new Intent();
      broadcastIntent.setAction(
          "com.mivorio.dev304875.app305576.Radio44658.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
      broadcastIntent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.PLAYLIST", playlist);
      broadcastIntent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.PLAYLIST_ID",
          playlist.getId());
      sendBroadcast(broadcastIntent);
    }
  }

  /**
   * handles cancel requests as soon as they arrive, since {@link #onHandleIntent(Intent)} only
   * processes queued intents one after another.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      final String action = intent.getAction();

      // Cancel is handled here on the main thread because onHandleIntent runs queued intents one
      // at a time on the worker thread, so a queued cancel would arrive only after the job it
      // should stop. The flag and job states are set before stopSelf so the running job sees them.
      if ("com.mivorio.dev304875.app305576.Radio44658.PlaylistManager.action.CANCEL".equals(action)) {
        cancelled = true;

        if (serializer != null) {
          serializer.state = JobState.CANCELLED;
        }

        if (builder != null) {
          builder.cancel();
        }

        stopSelf();
      }
    }

    // The cancel intent is still passed on and queued; onHandleIntent has no branch for it, so it
    // does nothing there.
    return super.onStartCommand(intent, flags, startId);
  }
}
