/*
 * Shows a radio playlist in a list activity with play, pause and stop controls, and drives
 * playback through an audio service that it binds in onStart and unbinds in onStop. The playlist
 * is either built at once from resource arrays or, when those arrays make it expandable, requested
 * by intent from a playlist manager service. The manager answers with broadcasts that
 * Radio44660PlaylistManagerReceiver turns into calls to syncPlaylist and bindList. Playback
 * broadcasts reach Radio44660AudioServiceReceiver, which calls back into updatePlayButtons,
 * setTimeText, setTrackTitle and the blink methods here. Fields such as playlist, audioService and
 * statusText are package-private and shared with these helper classes, and shuffle and repeat
 * changes go to the local playlist, the service and a preferences file together.
 */
package com.mivorio.dev304875.app305576;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

/**
 * onCreate registers this listener only on the play, pause and stop buttons; onClick also has
 * branches for the prev, next, shuffle and repeat view ids.
 */
public class Radio44660 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Ids passed to showDialog. Showing the hourglass dialog makes onPrepareDialog start a
	 * metadata lookup for trackInfoItem, and TRACK_INFO_DIALOG displays the trackInfo fields.
	 */
	private static final int ABOUT_DIALOG = 0;
	static final int TRACK_INFO_DIALOG = 2;
	static final int TRACK_INFO_HOURGLASS_DIALOG = 3;

	// Context menu groups
	private static final int RINGTONE_TYPE = 1;
	private static final int NOTIFICATION_TYPE = 2;
	private static final int ALARM_TYPE = 3;
	private static final int SHARE_TYPE = 4;
	private static final int TRACK_INFO = 6;
	/**
	 * onContextItemSelected has handlers for groups 11 to 19, but onCreateContextMenu only adds
	 * items in groups 1, 2, 3, 4 and 6.
	 */
	private static final int DOWNLOAD_AND_PLAY_TYPE = 11;
	private static final int DOWNLOAD_TYPE = 12;
	private static final int CANCEL_TYPE = 13;
	private static final int PLAY_TYPE = 14;
	private static final int START_AGAIN_TYPE = 15;
	private static final int PAUSE_TYPE = 16;
	private static final int STOP_TYPE = 17;
	private static final int DELETE_PROGRESS_TYPE = 18;
	private static final int DELETE_TYPE = 19;

	/**
	 * Labels passed to AnalyticsTracker; RADIO_ACTIVITY_NAME is also the name given to
	 * onActivityStart.
	 */
	private static final String RADIO_REFRESH_CATEGORY = "Refresh";
	private static final String SHOW_TRACK_INFO_CATEGORY = "Show Track Info";
	private static final String RADIO_ACTIVITY_NAME = "Radio";

	private static final String EXPANDED_RADIO_NAME = "Radio44660";

	/**
	 * -1 means the theme has not been looked up yet; onCreate resolves it once through
	 * ActionBarHelper and onStart reapplies it.
	 */
	int theme = -1;

	private PlayerType playerType = PlayerType.STREAM;

	private Radio44660PlaylistManagerReceiver playlistManagerReceiver;
	private Radio44660CacheRefreshTask refreshTask;

	private ImageView backgroundImage;

	private View infoView;
	private Toast statusToast = null;

	/**
	 * bindRequested keeps onStart from issuing a second bindService while one is already asked
	 * for. onStop clears both flags after unbinding, so the next onStart binds again.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;

	/**
	 * Each flag gates two things: whether onCreateContextMenu adds the entry and whether
	 * onContextItemSelected acts on it. With these defaults only the share entry is offered.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareVisible = false;
	/**
	 * Added to a list position to get a playlist index in onListItemClick, onCreateContextMenu and
	 * onContextItemSelected. At its default of 0, row 3 maps to playlist index 3.
	 */
	private int listOffset;

	/**
	 * Captured in onSaveInstanceState, read back in onRestoreInstanceState, then applied to the
	 * list and cleared in onResume.
	 */
	private Parcelable listState;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	TextView currentTimeView;
	SeekBar seekBar;
	private TextView titleView;
	/**
	 * refreshRunning is true while a spinner has been asked for but there is no menu item to show
	 * it on yet; onCreateOptionsMenu replays the request once the item exists.
	 */
	private MenuItem refreshMenuItem;
	private boolean refreshRunning;

	/**
	 * Every use checks cacheService for null. When it is null, download and delete requests are
	 * sent to AudioCacheService as intents instead.
	 */
	AudioCacheService cacheService;
	private ServiceConnection cacheConnection = new Radio44660CacheServiceConnection(
			this);
	private Radio44660AudioServiceReceiver audioServiceReceiver;

	/**
	 * playlistExpandable chooses between loading the playlist through the playlist manager and
	 * building it from resources, and enables the save in onStop and the reload in onRestart.
	 * needRefresh decides whether the refresh menu item is kept.
	 */
	private boolean playlistExpandable;
	private boolean configChanging;
	private boolean needRefresh;

	private Radio44660SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * Track info state is saved in onSaveInstanceState and restored in onCreate so the dialog
	 * survives recreation. A non-null trackInfoItem is the item whose lookup the hourglass dialog
	 * runs.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoDescription;
	String trackInfoYear;
	String trackInfoShoutcast;
	AudioItem trackInfoItem;
	int trackInfoScrollY;
	boolean blinkVisible = false;
	TrackInfoLoader infoLoader;
	String statusText;
	Playlist playlist;
	CacheStore cacheStore;
	AudioService audioService;
	boolean cacheServiceBound;

	/**
	 * Used by onPrepareDialog to post error tasks, so they run after the current dialog callback
	 * returns.
	 */
	private final Handler handler = new Handler();

	private ServiceConnection audioConnection = new Radio44660AudioServiceConnection(
			this);

	/**
	 * Started when playback pauses. stopBlinking stops it and also forces the time view back to
	 * VISIBLE.
	 */
	BlinkTimer blinkTimer = new BlinkTimer(new Radio44660TimeBlinkTask(this));

	/**
	 * Posted on currentTimeView with a 1000 ms delay by updateNowPlaying, and only while the
	 * service is playing.
	 */
	Runnable progressUpdater = new Radio44660ProgressUpdateTask(this);

	/**
	 * Builds "title (album, artist, year)", leaving out empty parts. For example, title "Song",
	 * album "A", no artist and year "1999" give "Song (A, 1999)". When the title is empty, the URI
	 * alone is used. The result always goes through the listening_to format, even for a null item.
	 */
	private String buildTrackText(AudioItem trackItem) {
		String trackText = "";

		if (trackItem != null) {
			trackText = trackItem.getTitle();
			if (trackText != null && trackText.length() > 0) {
				String album = trackItem.getAlbum();
				String artist = trackItem.getArtist();
				String year = trackItem.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					trackText += " (";
					if (hasAlbum) {
						trackText += album;
						if (hasArtist) {
							trackText += ", " + artist;
						}
						if (hasYear) {
							trackText += ", " + year;
						}
					} else if (hasArtist) {
						trackText += artist;
						if (hasYear) {
							trackText += ", " + year;
						}
					} else if (hasYear) {
						trackText += year;
					}
					trackText += ")";
				}

				// When the item asks for it, a space and the URI follow the parenthesised details.
				if (trackItem.shareIncludesUri()) {
					trackText += trackText.length() > 0 ? " " : "";
					trackText += trackItem.getUri();
				}
			} else {
				// With no title, shareIncludesUri is not consulted; a non-empty URI is used as the
				// whole text.
				String uri = trackItem.getUri();
				if (uri != null && uri.length() > 0) {
					trackText = trackItem.getUri();
				} else {
					trackText = "";
				}
			}
		}

		return getString(R.string.listening_to, trackText);
	}

	/**
	 * Checks run in order: external storage mounted, playlist present, valid index, not a live
	 * stream, and for ringtones only, a phone radio. Each failed check shows its own toast. The
	 * setting itself is handed to SetRingtoneService, whose result broadcasts go to the receiver
	 * registered in onStart.
	 */
	private void setAsSound(final int rowId, final int type) {
		String status = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(status)) {
			if (playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(rowId)) {
					audioItem = playlist.getItem(rowId);
				}

				if (audioItem != null) {
					if (audioItem.getAudioSource().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
								getTypeName(type)), Toast.LENGTH_LONG).show();
					} else {
						// A device without a phone cannot use a ringtone
						boolean cellular = true;
						// A null TelephonyManager counts as cellular; only PHONE_TYPE_NONE marks
						// the device as having no phone.
						TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						if (telephonyManager != null
								&& telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
							cellular = false;
						}

						// Notification and alarm sounds pass on any device; only TYPE_RINGTONE
						// needs the phone check.
						if (cellular || type != RingtoneManager.TYPE_RINGTONE) {
							Intent intent = new Intent(this,
									SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev304875.app305576.SetRingtoneService.AUDIO_ITEM",
									audioItem);
							intent.putExtra("com.mivorio.dev304875.app305576.SetRingtoneService.AUDIO_FOLDER",
									playlist.getAudioFolder());
							intent.putExtra(
									"com.mivorio.dev304875.app305576.SetRingtoneService.RINGTONE_TYPE", type);

							startService(intent);
						} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					getTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asynchronous: the manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the
	 * receiver expands from resources on the latter. The caller's age limit is passed through
	 * unchanged; onCreate passes 0 when track info is being restored.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		// Ask the playlist manager to load the saved playlist
		Intent intent = new Intent(
				"com.mivorio.dev304875.app305576.Radio44660.PlaylistManager.action.LOAD", null, this,
				Radio44660_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.FILENAME",
				"Radio44660_playlist.json");
		intent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(intent);
	}

	/**
	 * Creates the adapter on the first call and afterwards swaps the new playlist into the
	 * existing adapter. Then it restores the scroll position that savePosition stored.
	 */
	void bindList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this,
						playlist, R.layout.audio_list_row_radio44660));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// getPreferences uses a file private to this activity class, the same one savePosition
			// writes under listIndex and listTop.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
		}
	}

	/**
	 * Writes the mode in three places: the local playlist, the service's playlist (which may be a
	 * different object) and the shared preferences file that getShuffleMode reads first.
	 */
	private void setShuffleMode(ShuffleMode mode, String toastMessage) {
		if (playlist != null) {
			playlist.setShuffleMode(mode);
		}

		// Without a bound service there is no service playlist, and only the local copy and the
		// preference change.
		Playlist p = audioService != null ? audioService.getPlaylist() : null;
		if (p != null) {
			p.setShuffleMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev304875.app305576.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE",
						mode.name());
				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Applies the mode to the service itself, not to its playlist, and then to the local playlist.
	 * Playlists delivered by the playlist manager are reset to OFF by the receiver, so a chosen
	 * mode lasts until the next load or expand.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev304875.app305576.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Reuses a single Toast, so quick repeated toggles update one toast's text instead of creating
	 * a new one each time. Null or empty messages show nothing.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

	/**
	 * Pause is shown only when the service is playing and its playlist is this activity's
	 * playlist; in every other case, including playback of another playlist, play is shown.
	 * Buttons are looked up lazily because the fields are cleared nowhere else and may be unset.
	 */
	void updatePlayButtons(boolean playing) {
		final boolean playingCurrentItem = playing && isPlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playingCurrentItem) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playingCurrentItem) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * False when the cache service is not bound or the URI is null or empty. Otherwise it checks
	 * whether a file exists at the cache path for that URI.
	 */
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getPath(uri)).exists();
	}

	/**
	 * Marks the index current locally, pushes the playlist into the service, resets it and sends a
	 * play intent with TRACK_INDEX. If the service is not bound yet, the same intent is used to
	 * bind it; otherwise the now-playing display is updated at once.
	 */
	private void playTrack(int index) {
		// Update our local copy if it is a copy of the service copy
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		// Needs the list adapter set by bindList, because the item is fetched from it.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.reset();

			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null,
					this, audioService.getClass());
			intent.putExtra("com.mivorio.dev304875.app305576.extra.TRACK_INDEX", index);
			startService(intent);

			// Make sure we clear this so that the service's title will be used
			titleView = null;
			if (!serviceBound) {
				bindRequested = true;

				bindService(intent, audioConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	/**
	 * Hands a playlist loaded from the manager to the service without losing the current track. If
	 * the service holds a different playlist altogether it returns untouched. Otherwise the
	 * current index is carried over, the playback state is copied, and the new playlist is set
	 * into the service and reset, which also happens when the service has no playlist yet.
	 */
	void syncPlaylist(
			Playlist fileBasedPlaylist) {
		if (audioService != null && fileBasedPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();

			if (servicePlaylist != null) {

				// equals and isSamePlaylist are distinct tests: the first skips the index transfer
				// for the same object, the second rejects an unrelated playlist.
				if (!servicePlaylist.equals(playlist)) {
					if (!servicePlaylist.isSamePlaylist(fileBasedPlaylist)) {
						return;
					}

					// Transfer what is currently playing over to the new
					// playlist
					int currentTrack = servicePlaylist.getCurrentIndex();
					// -1 means the service playlist has no current index, so the track must be
					// found by searching.
					boolean needToLocateCurrentSong = currentTrack == -1;
					if (currentTrack != -1) {
						// Make sure what the user thinks is playing is what is
						// actually playing
						AudioItem item = servicePlaylist
								.getItem(currentTrack);

						// The index is only trusted if its item is the one the service is actually
						// playing.
						if (!AudioItem.isSameItem(item,
								audioService.getCurrentItem())) {
							needToLocateCurrentSong = true;
						}
					}

					// Searches by item first and then by URI. For example, if the service plays an
					// item that sits at index 6 in the new playlist, index 6 becomes current
					// there.
					if (needToLocateCurrentSong) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentTrack = fileBasedPlaylist
									.indexOfItem(currentItem);
							if (currentTrack == -1) {
								String uri = currentItem.getUri();
								currentTrack = fileBasedPlaylist.indexOfUri(uri);
							}
						} else {
							currentTrack = -1;
						}
					}

					// An index of -1 or one out of range leaves the new playlist's own current
					// index unchanged.
					if (fileBasedPlaylist
							.isValidIndex(currentTrack)) {
						fileBasedPlaylist.setCurrentIndex(currentTrack);
					}
				}

				// Runs for any service playlist that was not rejected above, including the same
				// object.
				fileBasedPlaylist.setPlaybackState(audioService.getState());
			}

			audioService.setPlaylist(fileBasedPlaylist);

			// Reset so that we will load and use the service's playlist
			audioService.reset();
		}
	}


	void setTimeText(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * Only the three RingtoneManager types used by the context menu are valid; any other value
	 * throws IllegalArgumentException.
	 */
	private String getTypeName(int type) {
		String name;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	/**
	 * statusText is recorded even when the view is missing, so onSaveInstanceState can store it
	 * and onCreate can restore the title.
	 */
	void setTrackTitle(String title) {
		statusText = title;
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}

		if (titleView != null) {
			titleView.setText(title);
		}
	}

	/**
	 * Builds a playlist with the same id but no tracks, and sends it to the playlist manager
	 * together with the ids of the four resource arrays, asking it to save after expanding. The
	 * answer comes back as PLAYLIST_EXPANDED, or as ERROR with ERROR_EXPANDING, and both hide the
	 * spinner that is started here.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev304875.app305576.Radio44660.PlaylistManager.action.EXPAND", null,
				this, Radio44660_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this)
				.setId("Radio44660/radio_playlist_305576_304875_44660")
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setShuffleMode(getShuffleMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
		if (newPlaylist != null) {
			intent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.PLAYLIST", newPlaylist);
			intent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio44660_track_files);
			intent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio44660_track_titles);
			intent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio44660_track_descriptions);
			intent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio44660_track_types);
			intent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.FILENAME",
					"Radio44660_playlist.json");
			// The expanded playlist is written to the same file that loadPlaylist and savePlaylist
			// use.
			intent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshing();
		} else {
			// When no playlist can be built, the list is rebound to whatever playlist is already
			// held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindList(getListView());
		}
	}

	/**
	 * A stored name that matches no ShuffleMode constant makes valueOf throw
	 * IllegalArgumentException.
	 */
	final ShuffleMode getShuffleMode() {
		// The saved mode comes first; the playlist or service mode is used only if none is saved
		final String saved = getSharedPreferences("com.mivorio.dev304875.app305576.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		// SEQUENTIAL is the final default when nothing is saved and there is neither a playlist
		// nor a service.
		ShuffleMode mode = (saved != null) ? ShuffleMode.valueOf(saved) : null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getShuffleMode();
			} else if (audioService != null) {
				mode = audioService.getShuffleMode();
			} else {
				mode = ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Stores the first visible row and its pixel offset, read back by bindList, together with the
	 * playback state and current track. It runs on every pause and before a refresh.
	 */
	void savePosition() {
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		// With no rows laid out there is no child, and an offset of 0 is stored.
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisiblePosition);
				editor.putInt("listTop", top);
				if (playlist != null) {
					// The playback state is stored by enum name.
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Compares with isSamePlaylist rather than by identity, so a reloaded copy of the same
	 * playlist still counts as the one playing.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Text comes from the first source available: the service's now-playing text (skipping the
	 * no_track placeholder) plus the URI when the item allows it, then the local playlist's
	 * current item, then listening_to with the action bar title.
	 */
	private Intent buildShareIntent() {
		String trackText = "";
		if (audioService != null && audioService.hasTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0
					&& !nowPlaying.equals(getString(R.string.no_track))) {
				trackText = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shareIncludesUri()) {
				if (trackText.length() > 0) {
					trackText += " ";
				}
				trackText += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			trackText = buildTrackText(playlist.getCurrentItem());
		}
		// An empty result, for example no now-playing text and no URI to share, falls back to the
		// app title.
		String shareText = trackText.length() == 0 ? getString(R.string.listening_to,
				ActionBarHelper.getTitle(this, theme)) : trackText;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	void stopBlinking() {
		// Nothing happens until the time view has been looked up, so the timer keeps running until
		// then.
		if (blinkTimer != null && currentTimeView != null) {
			blinkTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * If the menu item does not exist yet, the request is parked in refreshRunning for
	 * onCreateOptionsMenu.
	 */
	private void showRefreshing() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshRunning = false;
		} else {
			// Show the spinner once the action bar is ready
			refreshRunning = true;
		}
	}

	/**
	 * Clears the pending flag even when there is no menu item, so a later menu creation does not
	 * show a stale spinner.
	 */
	final void hideRefreshing() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshRunning = false;
	}

	/**
	 * Looks the seek bar up again when needed, since onStop clears the cached field.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * Does nothing unless the service is bound and playing this playlist. A position of -1 shows
	 * 0:00, and the progress updater is scheduled only while audio is playing.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.hasTrack()) {
				if (titleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getCurrentPosition();
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && currentTimeView != null) {
					currentTimeView.postDelayed(progressUpdater, 1000L);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayButtons(audioService.isPlaying());
		}
	}

	/**
	 * Asynchronous; the PLAYLIST_SAVED broadcast that follows triggers no work in the receiver.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev304875.app305576.Radio44660.PlaylistManager.action.SAVE", null, this,
				Radio44660_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.FILENAME",
				"Radio44660_playlist.json");
		intent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
	}

	void startBlinking() {
		if (blinkTimer != null) {
			blinkTimer.start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// AdHelper is told before super, because the default back handling may finish the
		// activity.
		AdHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play pushes the local playlist into the service and restarts at the local current index, or
	 * 0 with no playlist. Prev and next go to the service only when it plays this playlist;
	 * otherwise they just move the local index and redraw the rows.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Make sure both services have the same playlist
					audioService.setPlaylist(playlist);
					audioService.reset();
					Intent intent = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());

					int trackIndex = playlist != null ? playlist
							.getCurrentIndex() : 0;
					intent.putExtra("com.mivorio.dev304875.app305576.extra.TRACK_INDEX",
							trackIndex);

					intent.putExtra("com.mivorio.dev304875.app305576.extra.PLAYER_TYPE",
							3);

					startService(intent);

					AnalyticsTracker.trackEventWithLabel(
							Radio44660.RADIO_ACTIVITY_NAME,
							"Play",
							Radio44660.EXPANDED_RADIO_NAME);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					// Send the intent to stop playing
					Intent intent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// Skip backwards a track
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getRewindAction(),
							null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					// Only the local index moves; nothing is sent to the service.
					playlist.moveToPrevious();

					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				// Skip forwards a track
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getSkipAction(),
							null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToNext(TrackChangeReason.MANUAL);

					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggle shuffle
				ShuffleMode mode = getShuffleMode();
				// Any mode other than SEQUENTIAL counts as on, so the toggle turns it off.
				if (mode == ShuffleMode.SEQUENTIAL) {
					setShuffleMode(ShuffleMode.SHUFFLE, "Shuffle is on.");
				} else {
					setShuffleMode(ShuffleMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Loop from no repeat, to repeat one track, to repeat all
				// tracks, and back to no repeat
				RepeatMode currentMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;

				switch (currentMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		boolean handled = false;

		// The item id holds the list position that onCreateContextMenu stored, and the group id
		// selects the action.
		int index = menuItem.getItemId();
		if (index != -1) {
			// Converts the list position to a playlist index with the same offset that
			// onCreateContextMenu used.
			index += listOffset;
			int groupId = menuItem.getGroupId();
			switch (groupId) {
			case RINGTONE_TYPE:
				// Set Ringtone
				if (ringtoneEnabled) {
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				}

				// Each known group sets handled even when its flag is off or nothing was done, so
				// super sees only unknown groups.
				handled = true;
				break;
			case NOTIFICATION_TYPE:
				// Set Notification Sound
				if (notificationEnabled) {
					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				}

				handled = true;
				break;
			case ALARM_TYPE:
				// Set Alarm Sound
				if (alarmEnabled) {
					setAsSound(index, RingtoneManager.TYPE_ALARM);
				}

				handled = true;
				break;
			case SHARE_TYPE:
				if (shareEnabled) {
					Intent i = null;

					if (playlist != null) {
						AudioItem item = playlist.getItem(index);
						if (item != null) {
							String trackText = buildTrackText(item);
							if (trackText.length() == 0) {
								trackText = getString(R.string.listening_to,
										ActionBarHelper
												.getTitle(this, theme));
							}

							i = new Intent(Intent.ACTION_SEND);
							i.setType("text/plain");
							i.putExtra(Intent.EXTRA_TEXT, trackText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (i != null) {
						startActivity(i);
					}
				}

				handled = true;
				break;
			case TRACK_INFO:
				// Show the track attributes
				if (playlist != null) {
					AudioItem item = playlist.getItem(index);
					if (item != null) {
						item.getAudioSource().isLiveStream();
						// Must be set before showDialog, because onPrepareDialog for the hourglass
						// dialog reads trackInfoItem to start the lookup.
						trackInfoItem = item;
						showDialog(TRACK_INFO_HOURGLASS_DIALOG);
					}
				}

				handled = true;
				break;
			case DOWNLOAD_AND_PLAY_TYPE:
				// Download the item and play it once it is downloaded
				if (playlist != null) {
					AudioItem item = playlist.getItem(index);
					if (item != null) {
						if (item.isDownloadable()) {
							// We can't download live streams
							if (!item.getAudioSource().isLiveStream()) {
								// The third argument matches the AUTOPLAY extra of the fallback
								// intent: true here and false for DOWNLOAD_TYPE.
								if (cacheService != null) {
									cacheService.requestDownload(
											item.getUri(), false, true);
								} else {
									Intent intent = new Intent(
											"com.mivorio.dev304875.app305576.AudioCache.action.DOWNLOAD",
											null, this,
											AudioCacheService.class);

									intent.putExtra(
											"com.mivorio.dev304875.app305576.extra.FROM_URI",
											item.getUri());

									intent.putExtra(
											"com.mivorio.dev304875.app305576.extra.AUTOPLAY",
											true);

									startService(intent);
								}

								AnalyticsTracker.trackEventWithLabel(
										Radio44660.RADIO_ACTIVITY_NAME,
										"Play",
										Radio44660.EXPANDED_RADIO_NAME);
							}
						}
					}
				}

				handled = true;
				break;
			case DOWNLOAD_TYPE:
				// Download the item without playing it
				if (playlist != null) {
					AudioItem item = playlist.getItem(index);
					if (item != null) {
						if (item.isDownloadable()) {
							// We can't download live streams
							if (!item.getAudioSource().isLiveStream()) {
								if (cacheService != null) {
									cacheService.requestDownload(
											item.getUri(), false, false);
								} else {
									Intent intent = new Intent(
											"com.mivorio.dev304875.app305576.AudioCache.action.DOWNLOAD",
											null, this,
											AudioCacheService.class);

									intent.putExtra(
											"com.mivorio.dev304875.app305576.extra.FROM_URI",
											item.getUri());

									intent.putExtra(
											"com.mivorio.dev304875.app305576.extra.AUTOPLAY",
											false);

									startService(intent);
								}
							}
						}
					}
				}

				handled = true;
				break;
			case CANCEL_TYPE:
				// Cancel the download if we can
				if (playlist != null && cacheService != null) {
					AudioItem item = playlist.getItem(index);
					if (item != null) {
						cacheService.cancelDownload(item.getUri());
					}
				}

				handled = true;
				break;
			case DELETE_TYPE:
				// Delete the cached file for the item
				if (playlist != null) {
					AudioItem item = playlist.getItem(index);
					if (item != null) {
						if (cacheService != null) {
							cacheService.deleteItem(item.getUri());
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev304875.app305576.AudioCache.action.DELETE",
									null, this, AudioCacheService.class);

							intent.putExtra(
									"com.mivorio.dev304875.app305576.extra.FROM_URI",
									item.getUri());

							startService(intent);
						}
					}
				}

				handled = true;
				break;
			case PLAY_TYPE:
				// Play the selected track
				playTrack(index);

				AnalyticsTracker.trackEventWithLabel(
						Radio44660.RADIO_ACTIVITY_NAME,
						"Play",
						Radio44660.EXPANDED_RADIO_NAME);

				handled = true;
				break;
			case START_AGAIN_TYPE:
				// Play the selected track
				playTrack(index);

				AnalyticsTracker.trackEventWithLabel(
						Radio44660.RADIO_ACTIVITY_NAME,
						"Play",
						Radio44660.EXPANDED_RADIO_NAME);

				handled = true;
				break;
			case PAUSE_TYPE:
				// Pause playback if we can
				if (audioService != null && playlist != null) {
					// Pause, stop and clear-progress act on the service only when the selected row
					// is the current track of the playlist the service is playing.
					boolean isPlayingSelectedTrack = playlist
							.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index);
					if (isPlayingSelectedTrack) {
						audioService.reset();
						audioService.setAutoResume(false);
						Intent intent = new Intent(
								audioService.getPauseAction(), null, this,
								audioService.getClass());
						startService(intent);
					}
				}

				handled = true;
				break;
			case STOP_TYPE:
				// Stop playback if we can
				if (audioService != null && playlist != null) {
					boolean isPlayingSelectedTrack = playlist
							.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index);
					if (isPlayingSelectedTrack) {
						audioService.reset();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getStopAction(),
								null, this, audioService.getClass());
						startService(intent);
					}
				}

				handled = true;
				break;
			case DELETE_PROGRESS_TYPE:
				// Clear the saved progress of the track
				if (audioService != null && playlist != null) {
					boolean updateUi = false;

					boolean isPlayingSelectedTrack = playlist
							.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index);
					// For the playing track the service's seek is cleared too, before the cached
					// progress is set to 0.
					if (isPlayingSelectedTrack) {
						audioService.reset();
						audioService.setAutoResume(false);
						audioService.clearSeek();

						if (cacheService != null) {
							cacheService.setProgress(playlist.getUriAt(index), 0);
						}

						updateUi = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getUriAt(index), 0);
						updateUi = true;
					}

					if (updateUi) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}

				handled = true;
				break;
			}
		}

		if (!handled) {
			// Send the selection to the super class if we could not handle it
			handled = super.onContextItemSelected(menuItem);
		}

		return handled;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub v = (ViewStub) findViewById(R.id.music_controls);
		if (v != null) {
			v.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
			v.setInflatedId(-1);
			
			View inflatedView = v.inflate();
			// A null result hides the stub.
			if (inflatedView == null) {
				v.setVisibility(View.GONE);
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		AnalyticsTracker.initialize(this);

		if (theme == -1) {
			theme = ActionBarHelper.getThemeId(this);
		}

		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActionBarHelper.setHomeEnabled(ab, false);
			ActionBarHelper.applyTheme(ab, theme);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(),
					R.drawable.radio44660_background_image);
		}

		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}

		boolean restoringTrackInfo = false;

		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// True if a lookup was pending (an item was saved) or the dialog was showing.
			restoringTrackInfo = trackInfoItem != null ? true : showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			// Restored here so that onCreateOptionsMenu can show a spinner that was pending before
			// recreation.
			refreshRunning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// A manager job already in progress is not started again; its broadcast will deliver the
		// playlist.
		if (!Radio44660_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(
					this,
					R.array.Radio44660_track_types,
					R.array.Radio44660_track_files);

			if (playlistExpandable) {
				needRefresh = true;
				// The age limit is 0 when a track info lookup or dialog is being restored, and
				// 86400000 otherwise.
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L
						: 0L);
			} else {
				// Built synchronously from the four resource arrays, so the list can be bound at
				// once.
				playlist = new PlaylistBuilder(
						this)
						.setId("Radio44660/radio_playlist_305576_304875_44660")
						.fromResources(
								this,
								R.array.Radio44660_track_files,
								R.array.Radio44660_track_titles,
								R.array.Radio44660_track_descriptions,
								R.array.Radio44660_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setShuffleMode(getShuffleMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();

				bindList(listView);
			}
		} else {
			// The PlaylistManager is already working on the playlist for this
			// activity, so just show the refresh spinner if needed
			if (savedInstanceState == null) {
				// Only on a fresh start; after recreation the flags restored from the bundle are
				// kept.
				playlistExpandable = Playlist.isExpandable(
						this,
						R.array.Radio44660_track_types,
						R.array.Radio44660_track_files);
				needRefresh = playlistExpandable;
			}

			// Only an expand shows the spinner; a plain load does not.
			if (Radio44660_PlaylistManager.isExpanding(this)) {
				showRefreshing();
			}
		}

		// Control the volume with the hardware volume controls even though no
		// sound may be playing yet
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdHelper.onCreate(this);
		AppInitializer.start(this);
	}

	/**
	 * Builds the menu only for a valid playlist index. Item ids carry info.position rather than
	 * the index, because onContextItemSelected adds listOffset itself.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		int index = info.position + listOffset;
		boolean validIndex = playlist != null
				&& playlist.isValidIndex(index);
		if (validIndex) {
			AudioItem item = playlist.getItem(index);

			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Track info is offered only when the item exists, and its title doubles as the
				// menu header.
				menu.add(TRACK_INFO, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled) {
				menu.add(RINGTONE_TYPE, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}

			if (notificationEnabled) {
				menu.add(NOTIFICATION_TYPE, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled) {
				menu.add(ALARM_TYPE, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				menu.add(SHARE_TYPE, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * The Activity calls this once per id and keeps the dialog; per-show work is done in
	 * onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case ABOUT_DIALOG:
			dialog = DialogFactory.create(this);
			break;
		case TRACK_INFO_DIALOG:
			LayoutInflater inflater = LayoutInflater.from(this);
			// Kept in a field so onPrepareDialog and onSaveInstanceState can reach the dialog's
			// views.
			infoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(infoView)
					.setPositiveButton(android.R.string.ok,
							new Radio44660TrackInfoOkListener(this))
					.setOnCancelListener(
							new Radio44660TrackInfoCancelListener(this))
					.create();
			break;
		case TRACK_INFO_HOURGLASS_DIALOG:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog
					.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog
					.setOnCancelListener(new Radio44660TrackInfoLoadCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// The share provider receives the intent built when the menu is created.
		if (shareVisible) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				provider.setShareIntent(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.inflateCommonMenu(inflater, menu);

		// The refresh item is kept only while needRefresh holds. A spinner requested earlier is
		// shown now that the item exists.
		if (needRefresh) {
			// We're ready to use actionBar, let's get refresh ready
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshRunning) {
				showRefreshing();
			}
		} else {
			// Clearing the field makes later showRefreshing calls park the request in
			// refreshRunning.
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		AdHelper.onDestroy(this);
		super.onDestroy();

		// The lookup is cancelled so its callback no longer arrives for this activity.
		if (infoLoader != null) {
			infoLoader.cancel(true);
			infoLoader = null;
		}

		trackInfoItem = null;
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Negative indexes are ignored, but super is still called.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);

			AnalyticsTracker.trackEventWithLabel(
					Radio44660.RADIO_ACTIVITY_NAME, "Play",
					Radio44660.EXPANDED_RADIO_NAME);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * The shuffle items leave handled false, so after changing the mode they also pass through
	 * ActionBarHelper.handleMenuItem and super. The repeat items count as handled only when a
	 * playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			case R.id.refresh:
				// Saved first so that bindList, called after the expansion, restores the current
				// scroll position.
				savePosition();

				expandPlaylist();

				AnalyticsTracker.trackEventWithLabel(
						Radio44660.RADIO_ACTIVITY_NAME,
						Radio44660.RADIO_REFRESH_CATEGORY,
						Radio44660.EXPANDED_RADIO_NAME);

				AnalyticsTracker.trackLegacyEvent(Radio44660.RADIO_ACTIVITY_NAME,
						Radio44660.RADIO_REFRESH_CATEGORY, null);
				handled = true;
				break;
			case R.id.share:
				startActivity(buildShareIntent());
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(ShuffleMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(ShuffleMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

				handled = true;
				break;
		}

		if (!handled) {
			// If we didn't handle a menu item, call any support menu handlers
			if (!ActionBarHelper.handleMenuItem(this, item)) {
				// Dispatch a menu item not handled by our code
				handled = super.onOptionsItemSelected(item);
			} else {
				handled = true;
			}
		}

		return handled;
	}

	/**
	 * Runs savePosition on every pause, so the list position survives even when the activity is
	 * killed without onStop.
	 */
	@Override
	protected void onPause() {
		AdHelper.pause();
		AdHelper.onPause(this);
		super.onPause();

		savePosition();
		configChanging = false;
	}

	/**
	 * Runs each time a dialog is shown. For TRACK_INFO_DIALOG it fills the saved fields into
	 * infoView; for the hourglass dialog it starts a new metadata lookup on every show.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == TRACK_INFO_DIALOG) {
			if (showingTrackInfo && infoView != null) {
				TextView tv = (TextView) infoView.findViewById(R.id.title_text);
				if (tv != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						tv.setText(trackInfoTitle);
					} else {
						tv.setText(getString(R.string.track_has_no_title));
					}
				}

				// For each of artist, album, year, shoutcast and description, the heading, divider
				// and text are shown or hidden together, depending on whether the value is
				// non-empty.
				View column = infoView.findViewById(R.id.artist_heading);
				View line = infoView.findViewById(R.id.artist_line);
				TextView text = (TextView) infoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (column != null) {
						column.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (column != null) {
						column.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				column = infoView.findViewById(R.id.album_heading);
				line = infoView.findViewById(R.id.album_line);
				text = (TextView) infoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (column != null) {
						column.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (column != null) {
						column.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				column = infoView.findViewById(R.id.year_heading);
				line = infoView.findViewById(R.id.year_line);
				text = (TextView) infoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (column != null) {
						column.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (column != null) {
						column.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				column = infoView.findViewById(R.id.shoutcast_heading);
				line = infoView.findViewById(R.id.shoutcast_line);
				text = (TextView) infoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (column != null) {
						column.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (column != null) {
						column.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				column = infoView.findViewById(R.id.description_heading);
				line = infoView.findViewById(R.id.description_line);
				text = (TextView) infoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (column != null) {
						column.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);

						// Posted so the saved scroll offset is applied after the view has been
						// laid out.
						final ScrollView s = (ScrollView) infoView.findViewById(R.id.scrollview);
						if (s != null) {
							s.post(new Radio44660TrackInfoScrollTask(this, s));
						}
					}
				} else {
					if (column != null) {
						column.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == TRACK_INFO_HOURGLASS_DIALOG) {
			AudioItem item = trackInfoItem;
			if (item != null) {
				// Live streams are queried remotely by URI; other items are read locally, from an
				// asset or from a file path.
				if (item.getAudioSource().isLiveStream()) {
					trackInfoItem = item;
					Radio44660StreamStatusCallback callback = new Radio44660StreamStatusCallback(this, item);
					RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
					infoLoader = remoteTask;
					remoteTask.execute(item.getUri());
				} else {
					trackInfoItem = item;

					Radio44660TrackMetadataListener callback = new Radio44660TrackMetadataListener(this, item);

					if (item.isAsset()) {
						// Local tracks are read from the application assets
						MetadataTask metadataTask = new MetadataTask(callback);
						infoLoader = metadataTask;
						try {
							String path = item.getUri();
							String folder = (playlist != null) ? playlist.getAudioFolder() : null;
							// With folder "audio" and URI "a.mp3", the asset opened is
							// "audio/a.mp3". A null or empty folder uses the URI as it is.
							if (folder != null && !"".equals(folder)) {
								path = folder + "/" + path;
							}

							metadataTask.execute(getAssets()
									.openFd(path));
						} catch (IOException e) {
							e.printStackTrace();

							// Both fields are cleared so the failed lookup is not saved and
							// restored.
							infoLoader = null;
							trackInfoItem = null;

							// Show error message
							if (handler != null) {
								handler.post(new Radio44660TrackInfoFallbackTask(this, item));
							}
						}
					} else {
						// Non-asset items are read from their URI as a path.
						PathMetadataTask metadataTask = new PathMetadataTask(callback);
						infoLoader = metadataTask;
						metadataTask.execute(item.getUri());
					}
				}
			} else {
				// Show error message
				if (handler != null) {
					handler.post(new Radio44660UnableToGetTrackInfoToast(this));
				}

				AnalyticsTracker.trackLegacyEvent(
						Radio44660.RADIO_ACTIVITY_NAME,
						Radio44660.SHOW_TRACK_INFO_CATEGORY,
						"Error (AudioItem null)");
			}
		} else if (id == ABOUT_DIALOG) {
			// The About dialog is prepared for showing.
			DialogFactory.prepare(dialog);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only expandable playlists are refreshed. EXPANDED runs a new expansion, SAVED reloads with
	 * the 86400000 age limit, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			AdHelper.restart();

			PlaylistStatus status = Radio44660_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	/**
	 * The list state is only stored here; onResume applies it, once the list is ready.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		AdHelper.onResume(this);
	}

	/**
	 * Set when the framework asks for retained state before recreating the activity; onPause
	 * clears it again.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		configChanging = true;

		return super.onRetainNonConfigurationInstance();
	}


	/**
	 * The keys written here are the ones onCreate and onRestoreInstanceState read back.
	 */
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		
		listState = getListView().onSaveInstanceState();
		bundle.putParcelable("listState", listState);

		// Present only while a lookup is pending, which makes onCreate treat the track info as
		// being restored.
		if (trackInfoItem != null) {
			bundle.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live dialog only while it shows; otherwise none is
		// stored, and onCreate uses 0.
		if (showingTrackInfo && infoView != null) {
			final View s = infoView.findViewById(R.id.scrollview);
			if (s != null) {
				trackInfoScrollY = s.getScrollY();
				bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		bundle.putString("TrackInfoTitle", trackInfoTitle);
		bundle.putString("TrackInfoAlbum", trackInfoAlbum);
		bundle.putString("TrackInfoArtist", trackInfoArtist);
		bundle.putString("TrackInfoYear", trackInfoYear);
		bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
		bundle.putString("TrackInfoDescription", trackInfoDescription);

		// Stores a spinner still waiting for its menu item, so it is shown after recreation.
		bundle.putBoolean("StartProgressWhenActionReady", refreshRunning);
		bundle.putBoolean("NeedRefreshAction", needRefresh);
		bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
		bundle.putString("StatusText", statusText);
	}

	/**
	 * Reads the player type, binds the audio service unless a bind is already pending, and
	 * registers the three receivers. Each receiver field is null after onStop, so the receivers
	 * are registered anew on every start.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		AdHelper.onStart(this);

		ActionBarHelper.applyTheme(getSupportActionBar(), theme);

		// Get the player type preference
		playerType = PodcastPreferences.getPlayerType(this);

		// The bind uses the START action; the connection object passed here is the one onStop
		// unbinds.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;

			// Bind to the audio service
			Intent intent = new Intent("com.mivorio.dev304875.app305576.audio.action.START", null,
					this, AudioService.class);

			intent.putExtra("com.mivorio.dev304875.app305576.extra.PLAYER_TYPE",
					3);

			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev304875.app305576.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev304875.app305576.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev304875.app305576.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev304875.app305576.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev304875.app305576.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Radio44660AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev304875.app305576.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev304875.app305576.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new Radio44660SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		// Listen for playlist creation
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev304875.app305576.Radio44660.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev304875.app305576.Radio44660.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev304875.app305576.Radio44660.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev304875.app305576.Radio44660.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev304875.app305576.Radio44660.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Radio44660PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Update the UI
		updateNowPlaying();

		AnalyticsTracker.onActivityStart(this, Radio44660.RADIO_ACTIVITY_NAME);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Save the expanded playlist
		if (playlistExpandable && !Radio44660_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		// Cancel the refresh task if it is running
		if (refreshTask != null) {
			refreshTask.cancel(true);
			refreshTask = null;
		}

		// Unbinds only when the connection reported a binding; bindRequested is cleared with it.
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Cached views are dropped so they are looked up again. A null titleView also lets
		// updateNowPlaying take the service's title on the next start.
		titleView = null;
		seekBar = null;

		// Hides any spinner and clears a pending request, since the manager's answer may arrive
		// while no receiver is registered.
		hideRefreshing();

		AdHelper.stop();

		AnalyticsTracker.onActivityStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
