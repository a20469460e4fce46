/*
 * Runs playlist jobs on an IntentService worker thread, one intent at a time. The intent's action
 * picks the job: load a saved playlist from a file, expand a playlist into tracks taken from
 * string-array resources (optionally saving the result), or save a playlist. Each job records its
 * progress through setStatus(), which sets mStatus and also commits it to private shared
 * preferences, so the static readStatus() and is…() helpers can report it to other components.
 * Results and failures go out as broadcasts carrying the playlist, filename, playlist id or status
 * name. A CANCEL intent is handled in onStartCommand() on the main thread, so it can flag the
 * serializer and builder of a job already running on the worker thread; the volatile fields make
 * these writes visible across the two threads.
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

public class Radio44660_PlaylistManager extends IntentService
{
	/**
	 * Serializer of the latest load or save job, replaced at the start of each one, so
	 * cancellation and onDestroy() can reach the one in use.
	 */
	private volatile PlaylistSerializer	mPlaylistSerializer;
	/**
	 * Builder of the latest expand job, kept so cancellation and onDestroy() can call cancel() on
	 * it while build() runs.
	 */
	private volatile PlaylistBuilder	mPlaylistBuilder;
	/**
	 * Set by a CANCEL intent and never cleared in this class, so once set, every later LOAD or
	 * EXPAND handled by this service instance reports cancellation.
	 */
	private volatile boolean			mCancelled;
	/**
	 * Last status given to setStatus(); broadcastError() and the not-loaded broadcast send its
	 * name.
	 */
	private volatile PlaylistStatus		mStatus = PlaylistStatus.UNKNOWN;

	public Radio44660_PlaylistManager()
	{
		super(Radio44660_PlaylistManager.class.getSimpleName());
	}
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	@Override
	public void onDestroy()
	{
		// While a save is in progress the serializer is left alone; otherwise a pending or running
		// serializer is marked CANCELLED.
		if (mStatus != PlaylistStatus.SAVING)
		{
			if (mPlaylistSerializer != null)
			{
				if ((mPlaylistSerializer.isPending() == true) ||
					(mPlaylistSerializer.isRunning() == true))
				{
					mPlaylistSerializer.state = JobState.CANCELLED;
				}
			}
		}
		// A pending or running builder is cancelled whatever the current status.
		if (mPlaylistBuilder != null)
		{
			if ((mPlaylistBuilder.isPending() == true) ||
				(mPlaylistBuilder.isRunning() == true))
			{
				mPlaylistBuilder.cancel();
			}
		}
		super.onDestroy();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Runs on the main thread before the intent is queued, which is what lets CANCEL reach a
		// job that onHandleIntent() is already running.
		if (intent != null)
		{
			// Stop
			String action = intent.getAction();
			if ("com.mivorio.dev304875.app305576.Radio44660.PlaylistManager.action.CANCEL".equals(action) == true)
			{
				mCancelled = true;
				if (mPlaylistSerializer != null)
				{
					mPlaylistSerializer.state = JobState.CANCELLED;
				}
				if (mPlaylistBuilder != null)
				{
					mPlaylistBuilder.cancel();
				}
				// stopSelf() asks the system to stop the service, which leads to onDestroy(); the
				// CANCEL intent is still passed to super below and queued, and onHandleIntent()
				// does nothing with it.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if ("com.mivorio.dev304875.app305576.Radio44660.PlaylistManager.action.LOAD".equals(action) == true)
			{
				// LOADING is committed first, so isLoadingOrExpanding() reports true while the
				// file is read.
				setStatus(PlaylistStatus.LOADING);

				String filename =
					intent.getStringExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.FILENAME");
				// The default maximum age is 86400000 ms, that is 24 hours; zero or a negative
				// value turns the age check off in loadSavedPlaylist().
				long maxAge =
					intent.getLongExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				// A missing or empty filename fails at once with ERROR_LOADING, and no serializer
				// is created.
				if ((filename == null) || ("".equals(filename) == true))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					Playlist loadedPlaylist = loadSavedPlaylist(filename, maxAge);
					// Cancellation is checked after the load returns, using the service flag or
					// either worker's own state, and wins over any playlist that was read.
					if ((mCancelled == true) ||
						((mPlaylistSerializer != null) && (mPlaylistSerializer.isCancelled() == true)) ||
						((mPlaylistBuilder != null) && (mPlaylistBuilder.isCancelled() == true)))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (loadedPlaylist != null)
					{
						if (loadedPlaylist != null)
						{
							// Success sends PLAYLIST_LOADED with the playlist and filename;
							// mStatus stays FRESH as loadSavedPlaylist() left it.
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev304875.app305576.Radio44660.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.PLAYLIST", loadedPlaylist);
							broadcastIntent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}
					}
					else
					{
						// Not loaded is broadcast without changing mStatus
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.mivorio.dev304875.app305576.Radio44660.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// This is the status loadSavedPlaylist() left behind: STALE, NOT_FOUND,
						// ERROR_LOADING, or still LOADING if the serializer was cancelled after
						// opening.
						broadcastIntent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.STATUS", mStatus.name());
						broadcastIntent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcastIntent);
					}
				}
			}
			else if ("com.mivorio.dev304875.app305576.Radio44660.PlaylistManager.action.EXPAND".equals(action) == true)
			{
				// EXPANDING is committed before the extras are read, so isExpanding() and the
				// combined checks report it for the whole job.
				setStatus(PlaylistStatus.EXPANDING);

				Playlist originalPlaylist = (Playlist)intent.getParcelableExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.PLAYLIST");

				if (originalPlaylist != null)
				{
					String playlistId = originalPlaylist.getId();
					// Each resource id defaults to 0 when the extra is absent, and
					// getStringArray(0) throws Resources.NotFoundException, so all four ids must
					// be supplied.
					int filesResId = intent.getIntExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.FILENAME");
					// A null filename passes this test, and savePlaylist() then reports
					// ERROR_SAVING.
					boolean saveAfterExpanding = "".equals(filename) == false &&
						intent.getBooleanExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					Playlist expandedPlaylist = null;
					// A cancel that arrived before this job started skips building entirely.
					if (mCancelled == true)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, originalPlaylist.getId());
					}
					else if (originalPlaylist != null)
					{
						Resources resources = getResources();
						if (resources != null)
						{
							// The builder goes into the field before building, so a CANCEL or
							// onDestroy() on another thread can cancel it mid-build.
							mPlaylistBuilder = new PlaylistBuilder(originalPlaylist.getId(), originalPlaylist.getActivityClassName());
							if (mPlaylistBuilder != null)
							{
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// The new playlist keeps the original's id, activity class name,
								// title, current index, repeat mode and shuffle mode, and gets its
								// tracks from the four resource arrays.
								expandedPlaylist =
									mPlaylistBuilder.setTitle(originalPlaylist.getTitle()).
									setCurrentIndex(originalPlaylist.getCurrentIndex()).
									setRepeatMode(originalPlaylist.getRepeatMode()).
									setShuffleMode(originalPlaylist.getShuffleMode()).
									addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// A builder cancelled during build() reports CANCELLED_EXPANDING even if
					// build() returned a playlist.
					if ((mPlaylistBuilder != null) && (mPlaylistBuilder.isCancelled() == true))
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expandedPlaylist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null)
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev304875.app305576.Radio44660.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.PLAYLIST", expandedPlaylist);
							broadcastIntent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(broadcastIntent);
						}
						// Saving happens after the EXPANDED broadcast, so receivers get the
						// playlist before the file is written; savePlaylist() then moves the
						// status to SAVING and on to SAVED or ERROR_SAVING.
						if (saveAfterExpanding == true)
						{
							savePlaylist(expandedPlaylist, filename);
						}

					}
					else if (mCancelled == false)
					{
						// An expansion that produced nothing reports ERROR_EXPANDING only while
						// the service has not been cancelled.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else
				{
					// Without a PLAYLIST extra neither a filename nor an id is known, so the error
					// carries only the status.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.mivorio.dev304875.app305576.Radio44660.PlaylistManager.action.SAVE".equals(action) == true)
			{
				// SAVING is committed here as well as in savePlaylist(), so a save with bad extras
				// still passes through SAVING before ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);

				Playlist savePlaylist = intent.getParcelableExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.PLAYLIST");
				String filename = intent.getStringExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.FILENAME");

				savePlaylist(savePlaylist, filename);
			}
			else if ("com.mivorio.dev304875.app305576.Radio44660.PlaylistManager.action.CANCEL".equals(action) == true)
			{
				// Cancellation is handled in onStartCommand()
			}
		}
	}
	/**
	 * Writes the playlist through a new serializer and sends PLAYLIST_SAVED; a null playlist, a
	 * null or empty filename, or an IOException from save() ends in ERROR_SAVING and an ERROR
	 * broadcast instead.
	 */
	private void savePlaylist(Playlist savePlaylist, final String filename)
	{
		boolean problemFound = false;
		if ((savePlaylist == null) ||
			(filename == null) ||
			("".equals(filename) == true))
		{
			problemFound = true;
		}
		else
		{
			setStatus(PlaylistStatus.SAVING);
			// Kept in the field so a CANCEL can mark it CANCELLED; onDestroy() leaves it alone
			// while the status is SAVING.
			mPlaylistSerializer = new PlaylistSerializer(savePlaylist);
			if (mPlaylistSerializer != null)
			{
				try
				{
					mPlaylistSerializer.save(this, filename);
					// SAVED is committed before the broadcast, so a receiver that reads the stored
					// status already sees the final value.
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					problemFound = true;
				}
			}
		}
		if (problemFound == true)
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	/**
	 * Reads the status committed by setStatus() from the same preferences file and works without
	 * the service running; with no stored value it returns UNKNOWN, and a stored name that is not
	 * a PlaylistStatus constant makes valueOf() throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences =
			context.getSharedPreferences("com.mivorio.dev304875.app305576.Radio44660.PlaylistManager",
										Context.MODE_PRIVATE);
		if (preferences != null)
		{
			if (preferences.contains("STATUS") == true)
			{
				status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	private void setStatus(PlaylistStatus status)
	{
		// Keep the status in memory and persist it for readStatus()
		mStatus = status;
		SharedPreferences p = getSharedPreferences("com.mivorio.dev304875.app305576.Radio44660.PlaylistManager",
													Context.MODE_PRIVATE);
		if (p != null)
		{
			SharedPreferences.Editor e = p.edit();
			if (e != null)
			{
				e.putString("STATUS", status.name());
				// commit() writes synchronously, so the new status is stored before any broadcast
				// that follows it.
				e.commit();
			}
		}
	}
	/**
	 * Reads the file with a fresh serializer and returns the playlist only when it loaded, was not
	 * cancelled and is within maxAge; otherwise it returns null and leaves the reason in mStatus.
	 */
	private Playlist loadSavedPlaylist(String filename, long maxAge)
	{
		Playlist loadedPlaylist = null;
		mPlaylistSerializer = new PlaylistSerializer();
		if (mPlaylistSerializer != null)
		{
			try
			{
				// The time is taken before load(), so time spent loading is not counted toward the
				// file's age.
				long now = System.currentTimeMillis();
				mPlaylistSerializer.load(this, filename);
				if ((mPlaylistSerializer.isCancelled() == false) &&
					(mPlaylistSerializer.hasFailed() == false))
				{
					long age = now - mPlaylistSerializer.timestamp;
					// Example: with maxAge 86400000 and a file 90000000 ms old, age exceeds maxAge
					// and the status becomes STALE; a negative age, from a timestamp later than
					// now, is STALE as well.
					if ((maxAge <= 0) || ((age >= 0) && (age <= maxAge)))
					{
						loadedPlaylist = mPlaylistSerializer.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else
					{
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (mPlaylistSerializer.hasFailed() == true)
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e)
			{
				// This catch must come before the IOException one because FileNotFoundException is
				// a subclass of it; a missing file gives NOT_FOUND rather than ERROR_LOADING.
				Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return loadedPlaylist;
	}
	/**
	 * @param context
	 * @return True if the stored status is EXPANDING
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		boolean expanding = false;

		// Preferences are read afresh on each call, and the stored value outlives the service, so
		// the answer is the last status committed by any run.
		PlaylistStatus status = readStatus(context);

		if (status == PlaylistStatus.EXPANDING)
		{
			expanding = true;
		}
		return expanding;
	}
	/**
	 * @param context
	 * @return True if the stored status is LOADING or EXPANDING
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		boolean loadingOrExpanding = false;

		PlaylistStatus status = readStatus(context);

		if ((status == PlaylistStatus.LOADING) ||
			(status == PlaylistStatus.EXPANDING))
		{
			loadingOrExpanding = true;
		}
		return loadingOrExpanding;
	}
	/**
	 * @param context
	 * @return True if the stored status is SAVING or EXPANDING
	 */
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		boolean savingOrExpanding = false;

		PlaylistStatus status = readStatus(context);

		if ((status == PlaylistStatus.SAVING) ||
			(status == PlaylistStatus.EXPANDING))
		{
			savingOrExpanding = true;
		}
		return savingOrExpanding;
	}
	/**
	 * Sends ERROR with the current status name, adding FILENAME and PLAYLIST_ID only when they are
	 * not null.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev304875.app305576.Radio44660.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.STATUS", mStatus.name());
		if (filename != null)
		{
			broadcastIntent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.FILENAME", filename);
		}

		if (playlistId != null)
		{
			broadcastIntent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}

		sendBroadcast(broadcastIntent);
	}
	/**
	 * The filename is the one passed to save(), so receivers can match the broadcast to their
	 * request.
	 */
	private void broadcastSaved(String filename)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev304875.app305576.Radio44660.PlaylistManager.broadcast.PLAYLIST_SAVED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.FILENAME", filename);
		sendBroadcast(broadcastIntent);
	}
}
