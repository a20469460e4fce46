/*
 * Runs playlist jobs on the IntentService worker thread: LOAD reads a serialized playlist and
 * checks its age, EXPAND builds a playlist from four string-array resources, and SAVE serializes a
 * playlist passed as a parcelable. Each outcome goes out as a broadcast intent, and setStatus also
 * writes it to shared preferences, where the static helpers read it for other components. The
 * serializer and builder fields hold the job in progress, so onStartCommand and onDestroy, which
 * run on the main thread, can mark it cancelled while onHandleIntent is still working.
 */
package com.mivorio.dev304875.app305576;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio44659_PlaylistManager extends IntentService {

	/**
	 * In-memory copy of the last value passed to setStatus. Broadcast extras and onDestroy read
	 * this copy, while the static helpers read the persisted one.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL intent in onStartCommand, and nothing here clears it, so it stays true
	 * for the rest of this service instance's life.
	 */
	private volatile boolean cancelled;

	/**
	 * Each LOAD, SAVE or EXPAND replaces these, so a cancel reaches whichever serializer or
	 * builder was created last.
	 */
	private volatile PlaylistBuilder builder;
	private volatile PlaylistSerializer serializer;


	public Radio44659_PlaylistManager() {
		super("Radio44659_PlaylistManager");
	}

	/**
	 * The STATUS extra comes from the field, so callers call setStatus before this. The filename
	 * and playlist id extras are added only when they are non-null.
	 */
	private void broadcastError(String path, String expansionFilesPlaylistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev304875.app305576.Radio44659.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.STATUS", status.name());
		if (path != null)
			broadcastIntent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.FILENAME", path);
		if (expansionFilesPlaylistId != null)
			broadcastIntent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.PLAYLIST_ID", expansionFilesPlaylistId);
		sendBroadcast(broadcastIntent);
	}

	/**
	 * Returns null when the file is stale, missing, unreadable, cancelled or failed, with status
	 * saying which. On cancel the status stays as the caller set it; a failure gives ERROR_LOADING.
	 */
	private Playlist loadSavedPlaylist(String path, long maxAgeMillis) {
		Playlist playlist = null;

		serializer = new PlaylistSerializer();

		if (serializer != null) {
			try {
				long currentTime = System.currentTimeMillis();
				/* Load the playlist from a stored serialized version and return it.
				 * If there is no playlist serialized to disk then an IOException will be thrown.
				 */
				serializer.load(this, path);
				if (!serializer.isCancelled() && !serializer.hasFailed()) {
					// Example: with the default maxAgeMillis of 86400000, a file stamped 90000000
					// ms ago is stale. A timestamp in the future gives a negative age and is also
					// stale, and a maxAgeMillis of zero or less turns the check off.
					long age = currentTime - serializer.timestamp;
					boolean isStale = (maxAgeMillis > 0 && ((age < 0) || (age > maxAgeMillis)));
					if (isStale) {
						/* The local playlist exists but it is stale */
						setStatus(PlaylistStatus.STALE);
					} else {
						// The playlist is built only for a fresh file, so a stale file yields null
						// with status STALE.
						playlist = serializer.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (serializer.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnfe) {
				Log.w("PlaylistManager", "File not found, VAVAVOOM: " + path);
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Reads the same preferences file and key that setStatus writes. It is static so any Context
	 * wrapper can poll it, and it gives UNKNOWN before the first write.
	 */
	static PlaylistStatus getStatus(ContextWrapper wrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = wrapper.getSharedPreferences(
                                                     "com.mivorio.dev304875.app305576.Radio44659.PlaylistManager",
                                                     Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			result = PlaylistStatus.valueOf(prefs.getString("STATUS",
                                                            PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	/**
	 * On success the status becomes SAVED and a PLAYLIST_SAVED broadcast carries the path. On an
	 * IOException the status becomes ERROR_SAVING and an error broadcast is sent.
	 */
	private void savePlaylist(Playlist playlist, String path) {
		if (playlist == null || path == null || "".equals(path)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(path, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);

		serializer = new PlaylistSerializer(playlist);

		if (serializer != null) {
			try {
				serializer.save(this, path);
				setStatus(PlaylistStatus.SAVED);
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.mivorio.dev304875.app305576.Radio44659.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.FILENAME", path);
				sendBroadcast(broadcastIntent);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(path, null);
			}
		}
	}

	/**
	 * commit() writes synchronously, so once this returns, a reader using getStatus sees the new
	 * value.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences prefs =
				getSharedPreferences("com.mivorio.dev304875.app305576.Radio44659.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		}
	}

	static boolean isExpanding(ContextWrapper wrapper) {
		return (getStatus(wrapper) == PlaylistStatus.EXPANDING);
	}

	/**
	 * Like the other two helpers, this depends entirely on the persisted status, so it reflects
	 * the last setStatus from any instance of this service.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = getStatus(wrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = getStatus(wrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A serializer is left alone while the status is SAVING, so a save in progress is not cut
		// short. A pending or running builder is cancelled either way.
		if (status != PlaylistStatus.SAVING) {
			if (serializer != null) {
				if (serializer.isPending() || serializer.isRunning())
					serializer.state = JobState.CANCELLED;
			}
		}
		if (builder != null) {
			if (builder.isPending() || builder.isRunning())
				builder.cancel();
		}

		super.onDestroy();
	}

	/**
	 * Runs on the worker thread, one queued intent at a time, so a long LOAD delays every later
	 * job except CANCEL.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		String action;

		if (intent != null) {
			action = intent.getAction();

			if ("com.mivorio.dev304875.app305576.Radio44659.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String path = intent.getStringExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.FILENAME");
				// The default maximum age is 86400000 ms, that is 24 hours.
				long maxAge = intent.getLongExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				/* Check that we have something to do */
				if (path == null || "".equals(path)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(path, null);
				} else {
					Playlist playlist = loadSavedPlaylist(path, maxAge);
					// Cancellation is checked after loading and wins even over a playlist that
					// loaded fine, reporting CANCELLED_LOADING instead.
					if (cancelled || (serializer != null && serializer.isCancelled()) ||
							(builder != null && builder.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(path, null);
					} else {
						if (playlist != null) {
							if (playlist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("com.mivorio.dev304875.app305576.Radio44659.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								broadcastIntent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.PLAYLIST", playlist);
								broadcastIntent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.FILENAME", path);
								sendBroadcast(broadcastIntent);
							}
						} else {
							// The STATUS extra here tells receivers why nothing loaded, such as
							// STALE, NOT_FOUND or ERROR_LOADING.
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev304875.app305576.Radio44659.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.STATUS", status.name());
							broadcastIntent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.FILENAME", path);
							sendBroadcast(broadcastIntent);
						}
					}
				}
			} else if ("com.mivorio.dev304875.app305576.Radio44659.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = intent.getParcelableExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.PLAYLIST");
				if (playlist != null) {
					String playlistId = playlist.getId();
					// Every id defaults to 0, so the sender must supply real string-array resource
					// ids for all four extras.
					int filesResId = intent.getIntExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String path = intent.getStringExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.FILENAME");
					// An empty path turns off saving. A null path passes this test, and
					// savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding =
							(!"".equals(path)) && intent.getBooleanExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					Playlist expandedPlaylist = null;
					/* Check that we have something to do */
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							builder = new PlaylistBuilder(playlist.getId(), playlist.getActivityClassName());
							if (builder != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								/* Add the track data read from the resources.
								 */
								expandedPlaylist = builder
									.addTracks(files, titles, descriptions, trackTypes)
									.build();
							}
						}
					}

					// A builder cancelled from another thread during build() takes priority over
					// any result it returned.
					if (builder != null && builder.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev304875.app305576.Radio44659.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.PLAYLIST", expandedPlaylist);
							broadcastIntent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(broadcastIntent);
						}
						// Saving happens only after the EXPANDED broadcast has gone out, so the
						// status then moves on to SAVING and then to SAVED or ERROR_SAVING.
						if (saveAfterExpanding)
							savePlaylist(expandedPlaylist, path);
					} else if (!cancelled) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev304875.app305576.Radio44659.PlaylistManager.action.SAVE".equals(action)) {
				String path = intent.getStringExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.FILENAME");
				Playlist playlist = intent.getParcelableExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.PLAYLIST");
				// savePlaylist sets SAVING again itself, or sets ERROR_SAVING if the playlist or
				// path is missing.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(playlist, path);
			} else if ("com.mivorio.dev304875.app305576.Radio44659.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand()
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action;

		if (intent != null) {
			action = intent.getAction();

			// CANCEL is acted on here on the main thread, because an intent queued for
			// onHandleIntent would wait until the running job finished.
			if ("com.mivorio.dev304875.app305576.Radio44659.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (serializer != null) {
					serializer.state = JobState.CANCELLED;
				}
				if (builder != null) {
					builder.cancel();
				}
				// stopSelf leads to onDestroy, which cancels any builder or serializer that is
				// still pending or running, except a serializer during SAVING.
				stopSelf();
			}
		}

		// The super call queues every intent, CANCEL included, and onHandleIntent then does
		// nothing for CANCEL.
		return super.onStartCommand(intent, flags, startId);
	}

}
