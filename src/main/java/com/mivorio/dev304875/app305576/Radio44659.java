/*
 * Shows a list of radio tracks and drives playback through a bound AudioService, which it commands
 * by starting it with action strings the service supplies. The playlist is either built directly
 * from resource arrays or, when it can be expanded, loaded, expanded and saved as a JSON file by a
 * playlist manager service that reports back through broadcasts. Shared state lives in
 * package-visible fields such as playlist, audioService, cacheService and the trackInfo strings,
 * which helper listeners, receivers and connections get through the `this` they are built with.
 * The lifecycle sets the order: onCreate builds or requests the playlist, onStart binds the
 * service and registers three receivers, and onStop saves the playlist, unbinds and unregisters
 * them. Track details use two managed dialogs: preparing the progress dialog starts a background
 * loader, and preparing the info dialog fills its views from the trackInfo fields.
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
import android.content.res.AssetFileDescriptor;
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
 * Acts as the click listener for the play, pause and stop buttons that onCreate wires up; onClick
 * also has cases for prev, next, shuffle and repeat view ids, which onCreate does not register.
 */
public class Radio44659 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog; the
	 * two track-info ids are package-visible so helpers in the package can show them.
	 */
	private static final int DIALOG_ABOUT = 0;
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_TRACK_INFO_PROGRESS = 3;

	/**
	 * When true, onCreateOptionsMenu keeps the refresh item and remembers it in refreshMenuItem;
	 * it is set only for expandable playlists and survives recreation through the saved state.
	 */
	private boolean needRefreshAction;
	/**
	 * Marks a refresh spinner that was requested before the options menu existed, so
	 * onCreateOptionsMenu can show it once the refresh item is available.
	 */
	private boolean progressActive;
	/**
	 * Null until the menu is created with a refresh item; showRefreshProgress and
	 * hideRefreshProgress swap its action view.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Set true in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean resumedFromStop;
	/**
	 * Created with the activity, so posted work from onPrepareDialog runs on the thread that built
	 * the activity, after the current callback returns.
	 */
	private final Handler handler = new Handler();
	private ImageView backgroundImage;
	private TextView trackTitleView;
	CacheStore cacheStore;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private Radio44659CacheRefreshTask refreshTask;
	/**
	 * List scroll state kept between onRestoreInstanceState and onResume; onResume applies it once
	 * and then clears it.
	 */
	private Parcelable listState;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * The activity's own playlist; it stays null while an expandable playlist is still being
	 * loaded, so every user of it checks for null first.
	 */
	Playlist playlist;
	/**
	 * Refreshed from preferences in each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Added to ListView positions to turn them into playlist indexes in onListItemClick,
	 * onCreateContextMenu and onContextItemSelected.
	 */
	private int listOffset;
	/**
	 * Created lazily by showToast and then reused, so each new status message replaces the text of
	 * the same toast instead of creating another one.
	 */
	private Toast statusToast = null;
	AudioService audioService;
	/**
	 * serviceBound tells whether onStop must unbind; serviceBindRequested stops onStart and
	 * playTrack from calling bindService again while a bind is still pending.
	 */
	boolean serviceBound = false;
	private boolean serviceBindRequested = false;
	/**
	 * Feature switches that decide which context-menu entries onCreateContextMenu adds and whether
	 * onContextItemSelected acts on them; only sharing starts enabled.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	/**
	 * Chooses between a ShareActionProvider on the share item and removing that item in
	 * onCreateOptionsMenu.
	 */
	private boolean shareProviderEnabled = false;
	/**
	 * Track details read by onPrepareDialog for the info dialog and carried across recreation by
	 * onSaveInstanceState and onCreate.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	boolean blinkVisible = false;
	/**
	 * Kept across recreation; onCreate uses it to decide whether a track-info dialog was open.
	 */
	boolean showingTrackInfo;
	/**
	 * Item whose details are being fetched; it is saved as GettingTrackInfo so the fetch can be
	 * restarted after recreation.
	 */
	AudioItem infoItem;
	/**
	 * Background loader started in onPrepareDialog; onDestroy cancels it.
	 */
	TrackInfoLoader infoLoader;
	/**
	 * -1 means the theme has not been resolved yet; onCreate fills it once from ActionBarHelper
	 * and onStart reapplies it.
	 */
	int themeColor = -1;
	/**
	 * Chooses between loading the playlist through the manager service and building it directly
	 * from resources; it also gates saving in onStop and reloading in onRestart.
	 */
	private boolean playlistExpandable;
	private Radio44659AudioServiceReceiver audioServiceReceiver;
	private Radio44659SetRingtoneReceiver setRingtoneReceiver;
	private Radio44659PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * Service connections built with this activity, which hand the bound services back to it.
	 */
	private ServiceConnection audioConnection = new Radio44659AudioServiceConnection(this);
	AudioCacheService cacheService;
	boolean cacheServiceBound;
	private ServiceConnection cacheConnection = new Radio44659CacheServiceConnection(this);
	private View trackInfoView;
	String statusText;
	SeekBar progressBar;
	TextView timeCurrentView;
	
	/**
	 * Blink and position tasks share this activity's fields; updateNowPlaying posts
	 * positionUpdater on the time view.
	 */
	BlinkTimer blinkTimer = new BlinkTimer (new Radio44659TimeBlinkTask(this));
	Runnable positionUpdater = new Radio44659ProgressUpdateTask(this);
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private String getListeningToText(AudioItem playingItem) {
		String trackText = "";
		String title;
		// The assignment inside the condition sets title, so the else branch uses the title it has
		// already fetched; an item with no title but a non-empty URI gives just the URI, and a
		// null item gives an empty track text.
		if ((playingItem == null) || ((title = playingItem.getTitle()) == null)
				|| (title.length() <= 0)) {
			if ((playingItem != null) && ((title = playingItem.getUri()) != null)
					&& (title.length() > 0)) {
				trackText = playingItem.getUri();
			}
		} else {
			trackText = title;
			final String album = playingItem.getAlbum();
			final String artist = playingItem.getArtist();
			final String year = playingItem.getYear();
			final boolean hasAlbum = (album != null) && (album.length() > 0);
			final boolean hasArtist = (artist != null) && (artist.length() > 0);
			final boolean hasYear = (year != null) && (year.length() > 0);
			final boolean hasExtra = hasAlbum || hasArtist || hasYear;
			// Only non-empty parts go inside the parentheses, joined by commas in album, artist,
			// year order: title Song, artist Band and year 1999 with no album give Song (Band,
			// 1999), and an album alone gives Song (Live).
			if (hasExtra) {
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
			// The URI is appended only in the titled branch, after the parenthesised extras and
			// separated by a space.
			if (playingItem.shareIncludesUri() == true) {
				if (trackText.length() > 0) {
					trackText += " ";
				}
				trackText += playingItem.getUri();
			}
		}
		
		// The track text is always wrapped in the listening_to format, even when it is empty.
		return getString(R.string.listening_to, trackText);
	}
	
	private void setAsSound(final int pos, final int type) {
		// Storage must be mounted before anything else is checked; otherwise the warning names the
		// sound type through getSoundTypeName, which accepts only the three RingtoneManager types.
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem file = null;
				if (playlist.isValidIndex(pos) == true) {
					file = playlist.getItem(pos);
				}
				if (file != null) {
					// Live streams cannot become a ringtone, notification or alarm, so they are
					// refused with a message that names the requested type.
					if (file.getAudioSource().isLiveStream()) {
						final String warning = getString(R.string.unable_to_set_live_stream, getSoundTypeName(type));
						Toast.makeText(this, warning, Toast.LENGTH_LONG).show();
					} else {
						// isGsm stays true when no TelephonyManager is returned; it turns false
						// only for PHONE_TYPE_NONE, and then only ringtones are refused while
						// notification and alarm sounds still go through.
						boolean isGsm = true;
						final TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						if (manager != null) {
							final int phoneType = manager.getPhoneType();
							isGsm = (phoneType != TelephonyManager.PHONE_TYPE_NONE);
						}
						if ((!isGsm) && (type == RingtoneManager.TYPE_RINGTONE)) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							// The work is handed to SetRingtoneService with the item, the
							// playlist's audio folder and the type; its RINGTONE_SET and ERROR
							// broadcasts reach setRingtoneReceiver, which is registered only
							// between onStart and onStop.
							final Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev304875.app305576.SetRingtoneService.AUDIO_ITEM", file);
							intent.putExtra("com.mivorio.dev304875.app305576.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
							intent.putExtra("com.mivorio.dev304875.app305576.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			final String warning = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type));
			Toast.makeText(this, warning, Toast.LENGTH_LONG).show();
		}
	}
		
	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing maxAge in milliseconds;
	 * the outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to
	 * playlistManagerReceiver.
	 */
	private void loadPlaylist(final long maxAge) {
		final Intent intent = new Intent("com.mivorio.dev304875.app305576.Radio44659.PlaylistManager.action.LOAD", null, this, Radio44659_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.FILENAME", "Radio44659_playlist.json");
		intent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}
	
	/**
	 * The argument is only checked for null; the adapter and the scroll restore act on this
	 * activity's own list view.
	 */
	void updateListAdapter(final ListView lv) {
		if (lv != null) {
			// The first call creates the adapter, and later calls only swap in the current
			// playlist so the existing list keeps its adapter.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio44659));
			} else {
				final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Restores the row and pixel offset written by savePlaybackPosition; with nothing
			// saved, both default to 0 and the list shows from the top.
			final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				final int topIndex = prefs.getInt("listIndex", 0);
				final int topY = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(topIndex, topY);
			}
		}
	}
	
	/**
	 * The mode goes to both the activity's playlist and the service's playlist, which may be
	 * separate objects, and is stored as the enum name that getShuffleMode reads back first.
	 */
	private void setShuffleMode(ShuffleMode mode, String msg) {
		if (playlist != null) {
			playlist.setShuffleMode(mode);
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setShuffleMode(mode);
		}
		// save the preference
		final SharedPreferences settings = getSharedPreferences(
				"com.mivorio.dev304875.app305576.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			final SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		// Menu paths pass null, so they change the mode silently; the toggle in onClick passes a
		// message.
		if ((msg != null) && (msg.length() > 0)) {
			showToast(msg);
		}
	}
	
	/**
	 * Applies the mode to the service and the activity's playlist and stores its enum name under
	 * REPEAT_MODE in the same preferences file as the shuffle mode.
	 */
	private void setRepeatMode(RepeatMode mode, String msg) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		final SharedPreferences settings = getSharedPreferences(
				"com.mivorio.dev304875.app305576.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			final SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if ((msg != null) && (msg.length() > 0)) {
			showToast(msg);
		}
	}
	
	private void showToast(String msg) {
		// Null or empty messages are ignored, so callers may pass either to skip the toast.
		if ((msg != null) && (msg.length() > 0)) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(msg);
				statusToast.show();
			}
		}
	}
	
	void updatePlayControls(final boolean isPlaying) {
		// Pause is shown only when the service is playing and holds this activity's playlist; in
		// every other case play is shown, so exactly one of the two buttons is visible.
		final boolean showPause = (isPlaying == true) && (isServicePlayingPlaylist());
	
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * cache path for it; each call checks the disk.
	 */
	boolean isCached(final String uri) {
		return (cacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(cacheService.getPath(uri)).exists();
	}
	
	private void playTrack(final int pos) {
		if (playlist != null) {
			// The playlist cursor moves even when the service is not available, and the item is
			// read from the adapter at the same position, so adapter positions must match playlist
			// indexes.
			playlist.setCurrentIndex(pos);
		}
		final AudioItem item = (AudioItem) getListAdapter().getItem(pos);
		if ((item != null) && (audioService != null)) {
			// The service gets this playlist, is reset, and has auto-resume turned off before the
			// play intent carries the chosen index.
			audioService.setPlaylist(playlist);
			audioService.reset();
			audioService.setAutoResume(false);
			final Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			serviceIntent.putExtra("com.mivorio.dev304875.app305576.extra.TRACK_INDEX", pos);
			startService(serviceIntent);
			
			// Clearing the cached view makes updateNowPlaying set the title again, because it
			// rewrites the title only while trackTitleView is null.
			trackTitleView = null;
			
			// When not yet bound, a bind is requested with the same intent; once bound, the
			// display is refreshed at once.
			if (serviceBound == false) {
				serviceBindRequested = true;
				bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}
	
	// Hands the new playlist to the service, keeping its current track when it plays the same playlist.
	void syncServicePlaylist(final Playlist newPlaylist) {
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service already holds this activity's own playlist object, no index
				// matching is needed and only the playback state is copied.
				if (servicePlaylist.equals(playlist) == false) {
					// A playlist that is not the same as the service's is left out completely: the
					// early return skips setPlaylist and reset.
					if (servicePlaylist.isSamePlaylist(newPlaylist) == false) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// The service playlist's index is kept only if it points at the item the
					// service is playing; otherwise the playing item is looked up in the new
					// playlist, first as an item and then by URI. For example, with index -1 and
					// the playing item at position 5 of the new list, the new list's index becomes
					// 5.
					if ((index == -1) || (AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem()) == false)) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOfItem(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or one out of range leaves the new playlist's own current
					// index unchanged.
					if (newPlaylist.isValidIndex(index) == true) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				
				// Carry over the service's playback state.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// With no service playlist, the new playlist is handed over without any index or state
			// carried over.
			audioService.setPlaylist(newPlaylist);
			audioService.reset();
		}
	}
	
	void setTimeText(String text) {
		// The view is looked up lazily and cached; onStop does not clear this one, unlike the
		// title view and the seek bar.
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}
	
	/**
	 * Maps the three RingtoneManager sound types to display names and throws
	 * IllegalArgumentException for any other value, so callers must pass one of those constants.
	 */
	private String getSoundTypeName(int type) {
		String result = "";
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return result;
	}
	
	void setTrackTitle(String title) {
		// The text is stored even when the view is missing, so onSaveInstanceState can keep it as
		// StatusText and onCreate can restore it.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	final void expandPlaylist() {
		final Intent intent = new Intent("com.mivorio.dev304875.app305576.Radio44659.PlaylistManager.action.EXPAND", null, this, Radio44659_PlaylistManager.class);
		// The playlist built here carries only id, modes and owner; the manager fills it from the
		// four resource arrays, and SAVE_AFTER_EXPANDING makes it write the result to the same
		// JSON file that loadPlaylist reads.
		Playlist p = new PlaylistBuilder(this)
		.setId("Radio44659/radio_playlist_305576_304875_44659")
		.setExpandMode(ExpandMode.AUTOMATIC)
		.setShuffleMode(getShuffleMode())
		.setRepeatMode(RepeatMode.OFF)
		.setOwner(getClass().getName())
		.build();
		if (p != null) {
			intent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.PLAYLIST", p);
			intent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.FILES_RES_ID", R.array.Radio44659_track_files);
			intent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio44659_track_titles);				
			intent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio44659_track_descriptions);
			intent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio44659_track_types);
			intent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.FILENAME", "Radio44659_playlist.json");
			intent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner stays up until hideRefreshProgress runs; onStop calls it among others.
			showRefreshProgress();
		} else {
			// If the builder returns null, the list is refreshed with whatever playlist is already
			// held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}
	
	final ShuffleMode getShuffleMode() {
		// The saved mode comes first; the playlist or service mode is used only if none is saved
		final String saved = getSharedPreferences("com.mivorio.dev304875.app305576.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		// ShuffleMode.valueOf throws IllegalArgumentException if the stored text is not a constant
		// name.
		ShuffleMode mode = (saved != null) ? ShuffleMode.valueOf(saved) : null;
		if (mode ==  null) {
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
	
	void savePlaybackPosition() {
		// Stores the first visible row and its top edge, which is negative when that row is partly
		// scrolled off: row 12 scrolled up by 30 px saves 12 and -30, and updateListAdapter then
		// calls setSelectionFromTop(12, -30).
		final int topIndex = getListView().getFirstVisiblePosition();
		final View view = getListView().getChildAt(0);
		final int top = (view == null) ? 0 : view.getTop();
		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", topIndex);
				editor.putInt("listTop", top);
				
				// The playback state name and current index are written only when a playlist
				// exists; everything is committed in one commit call.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				editor.commit();
			}
		}
	}
	
	/**
	 * Checks only that the service is present and holds the same playlist as this activity, not
	 * whether it is actually playing.
	 */
	final boolean isServicePlayingPlaylist() {
		if (audioService != null) {
			if ((playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()) == true)) {
				return true;
			}
		}
		return false;
	}
	
	private Intent buildShareIntent() {
		String shareText = "";
		// The service's now-playing text comes first, except when it is empty or equals the
		// no_track placeholder; in that case only the URI, if the item allows it, becomes the
		// share text.
		if ((audioService != null) && (audioService.hasTrack() == true)) {
			final String title = audioService.getNowPlayingText();
			if ((title != null) && (title.length() > 0) && (title.equals(getString(R.string.no_track)) == false)) {
				shareText = getString(R.string.listening_to, title);
			}
			final AudioItem item = audioService.getCurrentItem();
			if ((item != null) && (item.shareIncludesUri() == true)) {
				if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += item.getUri();
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			// Without a track in the service, share the playlist's current track.
			shareText = getListeningToText(playlist.getCurrentItem());
		}
		// If no track text was found, the share text names the action-bar title instead, so it is
		// never empty.
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeColor));
		}
		
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	/**
	 * Shows the spinner at once if the refresh item exists, and otherwise sets progressActive so
	 * onCreateOptionsMenu shows it later.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressActive = false;
		} else {
			// Wait until onCreateOptionsMenu before showing
			progressActive = true;
		}
	}
	
	/**
	 * Always clears the pending flag, so a spinner requested before the menu existed is dropped as
	 * well.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressActive = false;
	}
	
	/**
	 * Seek bar and time view are looked up lazily, so this works before or after they are cached.
	 */
	void resetProgress() {
		if (progressBar == null) {
			progressBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (progressBar != null) {
			progressBar.setProgress(0);
		}
		setTimeText("0:00");
	}
	
	void stopBlinking() {
		// Runs only once the time view has been looked up; it forces the view visible because
		// blinking may have left it hidden.
		if ((blinkTimer != null) && (timeCurrentView != null)) {
			blinkTimer.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}
	
	void startBlinking() {
		if (blinkTimer != null) {
			blinkTimer.start();
		}
	}
	
	final void updateNowPlaying() {
		// Nothing changes unless the service holds this activity's playlist.
		if ((audioService != null) && (isServicePlayingPlaylist())) {
			final boolean isStreaming = audioService.hasTrack();
			if (isStreaming) {
				// The title is rewritten only when the cached view was cleared, as after playTrack
				// or onStop.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				final int curPos = audioService.getCurrentPosition();
				// A position of -1 from the service shows 0:00.
				if (curPos != -1) {
					setTimeText(TimeFormatter.format(curPos));
				} else {
					setTimeText("0:00");
				}
				// The position updater is posted one second later, and only while the service is
				// playing and the time view exists.
				if (audioService.isPlaying() == true && timeCurrentView != null) {
					timeCurrentView.postDelayed(positionUpdater, 1000);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayControls(audioService.isPlaying());
		}
	}

	final void savePlaylist() {
		// Sends the whole playlist to the manager to write to the JSON file; the manager answers
		// with a PLAYLIST_SAVED or ERROR broadcast.
		final Intent intent = new Intent("com.mivorio.dev304875.app305576.Radio44659.PlaylistManager.action.SAVE", null, this, Radio44659_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.FILENAME", "Radio44659_playlist.json");
		intent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
	}

	@Override
	public void onBackPressed() {
		// AdHelper is told first, then the normal back handling runs.
		AdHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(final View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.play: {
				// Play hands the activity's playlist to the service and starts it at the
				// playlist's current index, or 0 when there is no playlist; the player type extra
				// matches the one onStart binds with.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.reset();
					final Intent svc = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex = 0;
					if (playlist != null) {
						trackIndex = playlist.getCurrentIndex();
					}
					svc.putExtra("com.mivorio.dev304875.app305576.extra.TRACK_INDEX", trackIndex);
					svc.putExtra("com.mivorio.dev304875.app305576.extra.PLAYER_TYPE", 3);
					startService(svc);
					AnalyticsTracker.trackEventWithLabel("Radio", "Play", "Radio44659");
				}
			} break;
			case R.id.pause: {
				// Pause and stop need the bound service only to get its action strings; the
				// command itself goes through startService.
				if (audioService != null) {
					final Intent svc = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(svc);
				}
			} break;
			case R.id.stop: {
				if (audioService != null) {
					final Intent svc = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(svc);
				}
			} break;
			case R.id.prev: {
				// When the service holds this playlist, rewind and skip go to the service;
				// otherwise only the local cursor moves and the list is redrawn to show the new
				// current row.
				if (isServicePlayingPlaylist()) {
					final Intent svc = new Intent(audioService.getRewindAction(), null, this, audioService.getClass());
					startService(svc);
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} break;
			case R.id.next: {
				if (isServicePlayingPlaylist()) {
					final Intent svc = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
					startService(svc);
				} else {
					if (playlist != null) {
						playlist.moveToNext(TrackChangeReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} break;
			case R.id.indicator_shuffle_box: {
				final ShuffleMode currentMode = getShuffleMode();
				// Any mode other than SEQUENTIAL is switched to SEQUENTIAL, so the toggle always
				// ends in one of these two modes.
				if (currentMode == ShuffleMode.SEQUENTIAL) {
					setShuffleMode(ShuffleMode.SHUFFLE, "Shuffle is on.");
				} else {
					setShuffleMode(ShuffleMode.SEQUENTIAL, "Shuffle is off.");
				}
			} break;
			case R.id.indicator_repeat_box: {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist the mode
				// counts as OFF, so the first tap turns on single-track repeat.
				RepeatMode mode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			} break;
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		boolean result = false;
		final int itemId = item.getItemId();
		// onCreateContextMenu uses the list position as the item id, so adding listOffset gives
		// the playlist index; an id of -1 goes to the superclass.
		if (itemId != -1) {
			result = true;
			final int index = listOffset + itemId;
			final int id = item.getGroupId();
			// The group id chooses the action; onCreateContextMenu adds groups 1 to 4 and 6, and
			// each handled group returns true even when its feature flag stops the action.
			switch (id) {
			case 1:
				if (ringtoneAllowed == true) {
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationAllowed == true) {
					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmAllowed == true) {
					setAsSound(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareAllowed == true) {
					Intent shareIntent = null;
					if (playlist != null) {
						final AudioItem clickedItem = playlist.getItem(index);
						if (clickedItem != null) {
							final String trackInfo = getListeningToText(clickedItem);
							String shareText;
							// An empty track text falls back to the action-bar title, the same
							// fallback buildShareIntent uses.
							if (trackInfo.length() == 0) {
								shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeColor));
							} else {
								shareText = trackInfo;
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem clickedItem = playlist.getItem(index);
					if (clickedItem != null) {
						if (clickedItem.getAudioSource().isLiveStream()) {
							infoItem = clickedItem;
						} else {
							infoItem = clickedItem;
						}
						// Showing the progress dialog is what starts the fetch, because
						// onPrepareDialog starts a loader for infoItem.
						showDialog(DIALOG_TRACK_INFO_PROGRESS);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem clickedItem = playlist.getItem(index);
					if ((clickedItem != null) && (clickedItem.isDownloadable() == true)
							&& (clickedItem.getAudioSource().isLiveStream() == false)) {
						// A bound cache service gets the request directly; otherwise
						// AudioCacheService is started with an intent that carries the URI and the
						// autoplay flag.
						if (cacheService != null) {
							cacheService.requestDownload(clickedItem.getUri(), false, true);
						} else {
							final Intent downloadIntent = new Intent("com.mivorio.dev304875.app305576.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev304875.app305576.extra.FROM_URI", clickedItem.getUri());
							downloadIntent.putExtra("com.mivorio.dev304875.app305576.extra.AUTOPLAY", true);
							startService(downloadIntent);
						}
						AnalyticsTracker.trackEventWithLabel("Radio", "Play", "Radio44659");
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem clickedItem = playlist.getItem(index);
					if ((clickedItem != null) && (clickedItem.isDownloadable() == true)
							&& (clickedItem.getAudioSource().isLiveStream() == false)) {
						if (cacheService != null) {
							cacheService.requestDownload(clickedItem.getUri(), false, false);
						} else {
							final Intent downloadIntent = new Intent("com.mivorio.dev304875.app305576.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev304875.app305576.extra.FROM_URI", clickedItem.getUri());
							downloadIntent.putExtra("com.mivorio.dev304875.app305576.extra.AUTOPLAY", false);
							startService(downloadIntent);
						}
					}
				}
				break;
			case 13:
				// Cancel downloading
				if ((playlist != null) && (cacheService != null)) {
					AudioItem clickedItem = playlist.getItem(index);
					if (clickedItem != null) {
						cacheService.cancelDownload(clickedItem.getUri());
					}
				}
				break;
			case 14:
				// Play
				playTrack(index);
				AnalyticsTracker.trackEventWithLabel("Radio", "Play", "Radio44659");
				break;
			case 15:
				playTrack(index);
				AnalyticsTracker.trackEventWithLabel("Radio", "Play", "Radio44659");
				break;
			case 16:
				// Pause
				if ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()) == true) && (playlist.isCurrentIndex(index) == true)) {
					audioService.reset();
					audioService.setAutoResume(false);
					final Intent svc = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(svc);
				}
				break;
			case 17:
				// Stop
				if ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()) == true) && (playlist.isCurrentIndex(index) == true)) {
					audioService.reset();
					audioService.setAutoResume(false);
					final Intent svc = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(svc);
				}
				break;
			case 18:
				// Reset
				if ((audioService != null) && (playlist != null)) {
					boolean playlistChanged = false;
					// For the service's current track, the seek is cleared as well; any other row
					// only has its cached progress set to 0, which needs the cache service, and
					// the list is redrawn only if something changed.
					if ((playlist.isSamePlaylist(audioService.getPlaylist()) == true) && (playlist.isCurrentIndex(index) == true)) {
						audioService.reset();
						audioService.setAutoResume(false);
						audioService.clearSeek();
						if (cacheService != null) {
							cacheService.setProgress(playlist.getUriAt(index), 0);
						}
						playlistChanged = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getUriAt(index), 0);
						playlistChanged = true;
					}
					if (playlistChanged == true) {
						final BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				// Delete downloaded file
				if (playlist != null) {
					AudioItem clickedItem = playlist.getItem(index);
					if (clickedItem != null) {
						if (cacheService != null) {
							cacheService.deleteItem(clickedItem.getUri());
						} else {
							final Intent deleteIntent = new Intent("com.mivorio.dev304875.app305576.AudioCache.action.DELETE", null, this, AudioCacheService.class);
							deleteIntent.putExtra("com.mivorio.dev304875.app305576.extra.FROM_URI", clickedItem.getUri());
							startService(deleteIntent);
						}
					}
				}
				break;
			default:
				result = super.onContextItemSelected(item);
				break;
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		// The controls layout is inflated into the stub, and -1 is the value of View.NO_ID, which
		// keeps the inflated layout's own root id.
		final ViewStub controlsHolder = (ViewStub) findViewById(R.id.music_controls);
		if (controlsHolder != null) {
			controlsHolder.setLayoutResource(R.layout.radio_controls);
			controlsHolder.setInflatedId(-1);
			final View controls = controlsHolder.inflate();
			if (controls == null) {
				// Hide the stub if the controls couldn't be inflated.
				controlsHolder.setVisibility(View.GONE);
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
		
		// The theme is resolved only once, because themeColor stays set after the first call.
		if (themeColor == -1) {
			themeColor = ActionBarHelper.getThemeId(this);
		}
		final ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActionBarHelper.setHomeEnabled(bar, false);
			ActionBarHelper.applyTheme(bar, themeColor);
		}
		
		final ListView lv = getListView();
		// Registering the list is what lets onCreateContextMenu receive AdapterContextMenuInfo for
		// its rows.
		registerForContextMenu(lv);
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio44659_background_image);
		}
		
		View frosting = (View) findViewById(R.id.background_frosting);
		if (frosting != null) {
			final int color = 0x7F333333;
			frosting.setBackgroundColor(color);
		}
		
		boolean getTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			infoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A fetch that was in progress or a dialog that was open both count as track info to
			// restore, which changes the max age passed to loadPlaylist below.
			if (infoItem != null) {
				getTrackInfo = true;
			} else {
				getTrackInfo = showingTrackInfo;
			}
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
			
			// The spinner, refresh and expandable flags are restored before the manager check
			// below, which may overwrite them.
			progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		// Only when the manager is idle is work started: an expandable playlist is loaded
		// asynchronously, with max age 0 while a track-info dialog is being restored and 86400000
		// ms, which is 24 hours, otherwise; any other playlist is built at once from the resource
		// arrays and shown.
		if (Radio44659_PlaylistManager.isLoadingOrExpanding(this) == false) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio44659_track_types, R.array.Radio44659_track_files);
			if (playlistExpandable == true) {
				needRefreshAction = true;
				final boolean showingDialog = (getTrackInfo == true) || (showingTrackInfo == true); 
				loadPlaylist((showingDialog) ? 0L : 86400000L);
			} else {
				playlist = new PlaylistBuilder(this)
				.setId("Radio44659/radio_playlist_305576_304875_44659")
				.fromResources(this, R.array.Radio44659_track_files,
						R.array.Radio44659_track_titles,
						R.array.Radio44659_track_descriptions,
						R.array.Radio44659_track_types)
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setShuffleMode(getShuffleMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
				updateListAdapter(lv);
			}
		} else {
			// When the manager is still busy, the flags are recomputed only on a fresh start,
			// since the saved state already restored them, and the spinner is shown only while
			// expanding.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio44659_track_types, R.array.Radio44659_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio44659_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Makes the hardware volume keys control the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		AdHelper.onCreate(this);
		AppInitializer.start(this);
	}
	
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The cast holds because only the list view is registered for context menus; the item id
		// stores the raw position, and onContextItemSelected adds listOffset back.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;
		if (playlist != null) {
			if (playlist.isValidIndex(index) == true) {
				final AudioItem item = playlist.getItem(index);
				// The track-info entry is added only when the item exists, and the other entries
				// only when their feature flags allow them.
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
					menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (ringtoneAllowed == true) {
					menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
				}
				if (notificationAllowed == true) {
					menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmAllowed == true) {
					menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (shareAllowed == true) {
					menu.add(4, info.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		final LayoutInflater inflater = LayoutInflater.from(this);
		switch (id) {
		case DIALOG_ABOUT: {
			// Managed dialogs are created once per id; later displays go through onPrepareDialog.
			dialog = DialogFactory.create(this);
		}
		break;
		case DIALOG_TRACK_INFO: {
			// The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
			// onSaveInstanceState can read its scroll position.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			
			AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new Radio44659TrackInfoOkListener(this))
			.setOnCancelListener(new Radio44659TrackInfoCancelListener(this));
			dialog = dlgBuilder.create();
		} break;
		case DIALOG_TRACK_INFO_PROGRESS: {
			final ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new Radio44659TrackInfoLoadCancelListener(this));
		} break;
		default: {
			dialog = super.onCreateDialog(id);
		}
		}
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		
		if (shareProviderEnabled == true) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
				// The share intent is built once, when the menu is created, so it reflects the
				// track playing at that moment.
				shareProvider.setShareIntent(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		ActionBarHelper.inflateCommonMenu(inflater, menu);
		
		// The refresh item is kept only when needed, and a spinner that was requested before the
		// menu existed is shown now.
		if (needRefreshAction == true) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressActive == true) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		AdHelper.onDestroy(this);
		
		super.onDestroy();
		
		AudioService service = audioService;

		// The running loader is cancelled with interruption, and references to the item, the
		// service and the background image are dropped.
		if (infoLoader != null) {
			infoLoader.cancel(true);
			infoLoader = null;
		}
		
		infoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(final ListView l, final View v,
			final int position, final long id) {
		int index = position + listOffset;
		// Negative indexes are ignored; any other index starts playback of that track.
		if (index >= 0) {
			playTrack(index);
			AnalyticsTracker.trackEventWithLabel("Radio", "Play", "Radio44659");
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.stop: {
			if (audioService != null) {
				Intent svc = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(svc);
			}
			result = true;
		}
		break;
		case R.id.refresh: {
			// The list position is saved before expanding so updateListAdapter can restore it when
			// the new playlist arrives.
			savePlaybackPosition();
			expandPlaylist();
			AnalyticsTracker.trackEventWithLabel("Radio", "Refresh", "Radio44659");
			AnalyticsTracker.trackLegacyEvent("Radio", "Refresh", null);
			result = true;
		}
		break;
		case R.id.share: {
			startActivity(buildShareIntent());
			result = true;
		}
		break;
		// The shuffle items leave result false, so they are also passed to
		// ActionBarHelper.handleMenuItem and, if that declines, to the superclass.
		case R.id.shuffle_mode_on: {
			setShuffleMode(ShuffleMode.SHUFFLE, null);
		}
		break;
		case R.id.shuffle_mode_off: {
			setShuffleMode(ShuffleMode.SEQUENTIAL, null);
		}
		break;
		case R.id.repeat_mode_off: {
			// The repeat items report the event as handled only when a playlist exists.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
		}
		break;
		case R.id.repeat_mode_single: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
		}
		break;
		case R.id.repeat_mode_all: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
		}
		break;
		case R.id.goto_current_track: {
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
		}
		break;
		}
		if ((result == true) || ActionBarHelper.handleMenuItem(this, item)) {
			return true;
		}
		return (super.onOptionsItemSelected(item));
	}

	@Override
	protected void onPause () {
		AdHelper.pause();
		AdHelper.onPause(this);
		super.onPause ();
		// The list position and playback state are saved on every pause, so updateListAdapter can
		// restore them after recreation.
		savePlaybackPosition ();
		resumedFromStop = false;
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// The info dialog is filled only while showingTrackInfo is set and the view exists; a
			// missing title shows track_has_no_title.
			if ((showingTrackInfo == true) && (trackInfoView != null)) {
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						titleView.setText(trackInfoTitle);
					} else {
						final String noTitle = getString(R.string.track_has_no_title);
						titleView.setText(noTitle);
					}
				}
				
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				// Each optional field hides its heading, separator line and text together when its
				// value is null or empty, and shows all three with the text otherwise; the same
				// pattern repeats for album, year, shoutcast and description.
				if ((trackInfoArtist == null) || (trackInfoArtist.length() <= 0)) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum == null) || (trackInfoAlbum.length() <= 0)) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear == null) || (trackInfoYear.length() <= 0)) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast == null) || (trackInfoShoutcast.length() <= 0)) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription == null) || (trackInfoDescription.length() <= 0)) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll restore is posted so it runs after the dialog has been
							// laid out.
							scrollView.post(new Radio44659TrackInfoScrollTask(this, scrollView));
						}
					}
				}
			}
		} else if (id == DIALOG_TRACK_INFO_PROGRESS) {
			final AudioItem file = infoItem;
			if (file != null) {
				// The source decides the loader: live streams get RemoteInfoTask with the URI,
				// assets get MetadataTask with an opened descriptor, and anything else gets
				// PathMetadataTask with the URI; each is stored in infoLoader so onDestroy can
				// cancel it.
				if (file.getAudioSource().isLiveStream()) {
					infoItem = file;
					final Radio44659StreamStatusCallback streamStatusCallback = new Radio44659StreamStatusCallback(this, file);
					final RemoteInfoTask streamInfoTask = new RemoteInfoTask(streamStatusCallback);
					infoLoader = streamInfoTask;
					streamInfoTask.execute(file.getUri());
				} else {
					infoItem = file;
					final Radio44659TrackMetadataListener extractedCallback = new Radio44659TrackMetadataListener(this, file);
					if (file.isAsset() == true) {
						final MetadataTask extractorTask = new MetadataTask(extractedCallback);
						infoLoader = extractorTask;
						try {
							String assetName = file.getUri();
							// A non-empty audio folder is prefixed to the asset name, so folder
							// audio and URI a.mp3 open audio/a.mp3.
							final String folder = (playlist != null) ? playlist.getAudioFolder() : null;
							if ((folder != null) && (!"".equals(folder))) {
								assetName = folder + "/" + assetName;
							}
							final AssetFileDescriptor afd = getAssets().openFd(assetName);
							extractorTask.execute(afd);
						} catch (final IOException e) {
							e.printStackTrace();
							infoLoader = null;
							infoItem = null;
							if (handler != null) {
								handler.post(new Radio44659TrackInfoFallbackTask(this, file));
							}
						}
					} else {
						final PathMetadataTask extractorTask = new PathMetadataTask(extractedCallback);
						infoLoader = extractorTask;
						extractorTask.execute(file.getUri());
					}
				}
			} else {
				// With no item to fetch, an error toast is posted and the failure is logged to
				// analytics.
				if (handler != null) {
					handler.post(new Radio44659UnableToGetTrackInfoToast(this));
				}
				AnalyticsTracker.trackLegacyEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == DIALOG_ABOUT) {
			DialogFactory.prepare(dialog);
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed on restart: an EXPANDED status expands again, a
		// SAVED status reloads with a 24-hour max age, and any other status does nothing.
		if (playlistExpandable == true) {
			AdHelper.restart();
			final PlaylistStatus status = Radio44659_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is only stored here; onResume applies it to the list view.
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

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change; onPause clears
		// the flag again.
		resumedFromStop = true;

		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The list state is saved under listState, the key onRestoreInstanceState reads back.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// GettingTrackInfo is written only while a fetch is pending, and onCreate treats its
		// absence as no fetch to resume.
		if (infoItem != null) {
			outState.putParcelable("GettingTrackInfo", infoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is read from the live view only while the info dialog is
		// showing.
		if ((showingTrackInfo == true) && (trackInfoView != null)) {
			final View scroller = trackInfoView.findViewById(R.id.scrollview);
			if (scroller != null) {
				trackInfoScrollY = scroller.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		
		outState.putBoolean("StartProgressWhenActionReady", progressActive);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AdHelper.onStart(this);
		ActionBarHelper.applyTheme(getSupportActionBar(), themeColor);
		
		playerType = PodcastPreferences.getPlayerType(this);

		// Binds once per start; the requested flag blocks a second bind before the connection
		// arrives.
		if ((serviceBound == false) && (serviceBindRequested == false)) {
			serviceBindRequested = true;
			final Intent intent = new Intent("com.mivorio.dev304875.app305576.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev304875.app305576.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only while its field is null, and onStop unregisters it and
		// clears the field, so every start registers each receiver exactly once.
		if (audioServiceReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev304875.app305576.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev304875.app305576.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev304875.app305576.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev304875.app305576.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev304875.app305576.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio44659AudioServiceReceiver(this);
			if(audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (setRingtoneReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev304875.app305576.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev304875.app305576.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio44659SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev304875.app305576.Radio44659.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev304875.app305576.Radio44659.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev304875.app305576.Radio44659.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev304875.app305576.Radio44659.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev304875.app305576.Radio44659.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio44659PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		
		// Refreshes the title, time and buttons from the service if it is already available.
		updateNowPlaying();
		
		AnalyticsTracker.onActivityStart(this, "Radio");
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// An expandable playlist is saved on stop unless the manager is already saving or
		// expanding.
		if (playlistExpandable == true) {
			if (Radio44659_PlaylistManager.isSavingOrExpanding(this) == false) {
				savePlaylist();
			}
		}
		
		if (refreshTask != null) {
			refreshTask.cancel(true);
			refreshTask = null;
		}
		
		// Unbinding happens only after a completed bind, and it resets both flags so the next
		// onStart binds again.
		if (serviceBound == true) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBindRequested = false;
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
		
		// Dropping these cached views makes the next start look them up again and lets
		// updateNowPlaying rewrite the title.
		trackTitleView = null;
		progressBar = null;

		hideRefreshProgress();
		
		AdHelper.stop();
		
		AnalyticsTracker.onActivityStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

}
