/*
 * Runs the radio station screen: a list activity that shows the station's playlist, controls
 * playback through a bound AudioService, and hands slow work to started services. The playlist is
 * either built at once from resource arrays or, when it is expandable, loaded, expanded and saved
 * by Radio44658_PlaylistManager. Those results come back as broadcasts to
 * Radio44658PlaylistManagerReceiver, playback changes come to Radio44658AudioServiceReceiver, and
 * ringtone results come to Radio44658SetRingtoneReceiver. onStart binds the service and registers
 * the three receivers, and onStop undoes both, so the receivers only touch this activity's
 * package-visible fields while it is started. List positions plus listOffset give playlist
 * indices, and shuffle and repeat choices are written to shared preferences.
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
import android.content.SharedPreferences.Editor;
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

public class Radio44658 extends SherlockListActivity implements View.OnClickListener {
	
	/**
	 * Posts the track-info fallback and error toast so they run on the main looper after
	 * onPrepareDialog has returned, rather than inside it.
	 */
	final private Handler handler = new Handler();
	
	/**
	 * Identifiers for the managed dialogs that onCreateDialog builds and onPrepareDialog fills in.
	 */
	static final int ABOUT_DIALOG_ID = 0;
	static final int TRACK_INFO_DIALOG_ID = 2;
	static final int GETTING_TRACK_INFO_DIALOG_ID = 3;
	
	/**
	 * Keys in the shared preferences file named after AudioActivity; the values stored are enum
	 * names, so ShuffleMode.valueOf can read them back.
	 */
	private static final String REPEAT_MODE_KEY = "REPEAT_MODE";
	private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
	
	/**
	 * Package-visible and assigned outside this class, and cleared in onDestroy; code here checks
	 * it for null, directly or through isPlayingPlaylist, before using it.
	 */
	AudioService audioService;
	AudioCacheService cacheService;
	
	/**
	 * Cancelled and dropped in onStop.
	 */
	private Radio44658CacheRefreshTask refreshTask;
	CacheStore cacheStore;

	/**
	 * -1 means the theme colour has not been read yet; onCreate reads it once, and onStart
	 * reapplies it to the action bar.
	 */
	int actionBarColor = -1;
	
	/**
	 * Added to every list position to turn it into a playlist index, in both the click handler and
	 * the context menu handlers.
	 */
	int listOffset;
	Playlist playlist;
	/**
	 * List scroll state saved in onSaveInstanceState, restored in onRestoreInstanceState, applied
	 * once in onResume and then cleared.
	 */
	private Parcelable listState;
	/**
	 * Re-read from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	
	/**
	 * Track-info dialog state. The strings are shown by onPrepareDialog and written to the
	 * saved-instance bundle, so the dialog can be rebuilt after recreation.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private View trackInfoView;
	/**
	 * Vertical scroll of the track-info description. It is captured only while the dialog is
	 * showing and restored by Radio44658TrackInfoScrollTask.
	 */
	int trackInfoScrollY;
	/**
	 * Item whose details are being fetched. It is non-null from a track-info request until the
	 * fetch ends, and it is saved as GettingTrackInfo so the fetch restarts after recreation.
	 */
	AudioItem trackInfoItem;
	/**
	 * Currently running metadata task. onPrepareDialog replaces it on each fetch, and onDestroy
	 * cancels it.
	 */
	TrackInfoLoader infoLoader;
	/**
	 * Created once by showToast and reused for every message, so a new text replaces the one on
	 * screen.
	 */
	private Toast toast = null;
	
	/**
	 * Last text passed to setTrackTitle. It survives recreation, and the audio receiver compares
	 * it with the no_track string.
	 */
	String statusText;
	
	/**
	 * Exists only once the options menu has been created with the refresh action.
	 * startProgressWhenReady remembers a spinner request made before that.
	 */
	private MenuItem refreshMenuItem;
	private boolean startProgressWhenReady;
	
	/**
	 * Looked up lazily. onStop drops seekBar, so the audio receiver finds it again when it needs
	 * it.
	 */
	TextView timeCurrentView;
	SeekBar seekBar;
	
	private ImageView backgroundImage;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private TextView trackTitleView;
	
	/**
	 * Each flag decides whether its context menu entry is added and whether selecting that entry
	 * does anything.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	
	/**
	 * shareEnabled controls the share entry in the context menu; showShare decides whether the
	 * share action stays in the options menu.
	 */
	private boolean shareEnabled = true;
	private boolean showShare = false;
	
	/**
	 * serviceBindRequested stops a second bindService call before the connection reports back.
	 * onStop resets both flags, but only when the service is bound.
	 */
	boolean serviceBound = false;
	private boolean serviceBindRequested = false;
	boolean cacheServiceBound;
	
	private Radio44658AudioServiceReceiver audioServiceReceiver;
	private Radio44658SetRingtoneReceiver setRingtoneReceiver;
	private Radio44658PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Blinks the time display while playback is paused. The audio receiver starts it on Paused and
	 * stops it on the other states.
	 */
	BlinkTimer blinkTimer = new BlinkTimer(new Radio44658TimeBlinkTask(this));
	
	private ServiceConnection audioServiceConnection = new Radio44658AudioServiceConnection(this);
	
	private ServiceConnection cacheServiceConnection = new Radio44658CacheServiceConnection(this);
	
	/**
	 * Posted on the time view one second after updateNowPlaying sees the service playing.
	 */
	Runnable progressUpdater = new Radio44658ProgressUpdateTask(this);
	
	/**
	 * Set when the activity is recreated for a configuration change, and cleared again at the next
	 * onPause.
	 */
	private boolean configChanging;
	
	boolean blinkVisible = false;
	
	/**
	 * needRefreshAction keeps or removes the refresh menu item. playlistExpandable decides whether
	 * the playlist goes through the manager service. Both are saved across recreation.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;

	/**
	 * Builds share text from a track. With title "Song", show "Morning" and network "Net" the
	 * inner text is "Song (Morning, Net)", and the path is appended after a space when
	 * shareIncludesUri is true. With no title, the path alone is used. A null item gives an
	 * empty inner text.
	 */
	private String buildListeningText(AudioItem item) {
		String result = "";
		
		if (item != null) {
			String title = item.getTitle();
			if ((title != null) && (title.length() > 0)) {
				result = title;
				String showName = item.getAlbum();
				String stationName = item.getArtist();
				String networkName = item.getYear();
				boolean useShow = ((showName != null) && (showName.length() > 0));
				boolean useStation = ((stationName != null) && (stationName.length() > 0));
				boolean useNetwork = ((networkName != null) && (networkName.length() > 0));
				// Only non-empty parts are joined. With only network "Net" the text becomes "Song
				// (Net)", and with no parts no brackets are added.
				if (useShow || useStation || useNetwork) {
					result += " (";
					if (useShow) {
						result += showName;
						if (useStation) {
							result += ", " + stationName;
						}
						if (useNetwork) {
							result += ", " + networkName;
						}
					} else if (useStation) {
						result += stationName;
						if (useNetwork) {
							result += ", " + networkName;
						}
					} else if (useNetwork) {
						result += networkName;
					}
					result += ")";
				}
				// The URI is added only in the titled branch; an untitled item already uses its
				// URI as the whole text.
				if (item.shareIncludesUri()) {
					if (result.length() > 0) {
						result = result + " ";
					}
					result = result + item.getUri();
				}
			} else {
				// title is reused to hold the URI. A null or empty URI leaves the text empty
				// before it is formatted.
				title = item.getUri();
				if ((title != null) && (title.length() > 0)) {
					result = item.getUri();
				}
			}
		}
		
		// Even an empty inner text goes through the listening_to format.
		result = getString(R.string.listening_to, result);
		
		return result;
	}
	
	/**
	 * index is a playlist index, already offset. Storage must be mounted, live streams are
	 * refused, and the ringtone type is refused on devices without a phone radio. Otherwise the
	 * work is handed to SetRingtoneService, whose broadcasts reach Radio44658SetRingtoneReceiver.
	 */
	private void setAsRingtone(int index, int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			if (playlist != null) {
				AudioItem item = null;
	        	if (playlist.isValidIndex(index)) {
	        		item = playlist.getItem(index);
	        	}
	    		if (item != null) {
	    			if (item.getAudioSource().isLiveStream()) {
	    				Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
	    			} else {
	    				// isPhone starts true, so when no TelephonyManager is available the device
	    				// is treated as a phone and the ringtone type is allowed.
	    				boolean isPhone = true;
	    				TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	    				if (telephonyManager != null) {
	    					if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
	    						isPhone = false;
	    					}
	    				}

	    				if (!isPhone && (type == RingtoneManager.TYPE_RINGTONE)) {
	    					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
	    				} else {
		        			// SetRingtoneService reads the item, the playlist's audio folder and
		        			// the RingtoneManager type from these extras.
		        			Intent setIntent = new Intent(this, SetRingtoneService.class);
		        			setIntent.putExtra("com.mivorio.dev304875.app305576.SetRingtoneService.AUDIO_ITEM", item);
		        			setIntent.putExtra("com.mivorio.dev304875.app305576.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
		        			setIntent.putExtra("com.mivorio.dev304875.app305576.SetRingtoneService.RINGTONE_TYPE", type);
		        			startService(setIntent);
	    				}
	    			}
	    		} else {
	    			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	    		}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			// Unable to write to any media
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks Radio44658_PlaylistManager to load Radio44658_playlist.json, passing maxAgeMillis as
	 * the age limit. The receiver adopts a PLAYLIST_LOADED result and expands on
	 * PLAYLIST_NOT_LOADED. onCreate passes 0 when track-info state was restored and one day
	 * otherwise.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent loadIntent = new Intent("com.mivorio.dev304875.app305576.Radio44658.PlaylistManager.action.LOAD", null, this, Radio44658_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.FILENAME", "Radio44658_playlist.json");
		loadIntent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(loadIntent);
	}
	
	/**
	 * Creates the PlaylistAdapter on first use and afterwards only swaps its playlist. It then
	 * restores the scroll position that savePlaybackState stored, or the top of the list (0, 0)
	 * when nothing is stored. The argument is only null-checked; the restore always uses
	 * getListView().
	 */
	void updateList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				// No adapter, create and set
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio44658));
			} else {
				// Adapter exists, update it
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			// Uses the activity's own preferences, not the AudioActivity file that holds the
			// shuffle and repeat modes.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        	if (prefs != null) {
	        	int listIndex = prefs.getInt("listIndex", 0);
	        	int listTop = prefs.getInt("listTop", 0);
	        	getListView().setSelectionFromTop(listIndex, listTop);
        	}
		}
	}
	
	/**
	 * Sets the mode on both the activity's playlist and the service's playlist, which can be
	 * different objects, then saves its enum name so getShuffleMode prefers it from then on. A
	 * null or empty toastMessage, as the menu handlers pass, shows nothing.
	 */
	private void setShuffleMode(ShuffleMode mode, String toastMessage) {
		if (playlist != null) {
			playlist.setShuffleMode(mode);
		}
		Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setShuffleMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev304875.app305576.AudioActivity", Context.MODE_PRIVATE);
    	if (prefs != null) {
	    	Editor editor = prefs.edit();
	    	if (editor != null) {
				// Write to preferences
				editor.putString(PLAYLIST_MODE_KEY, mode.name());
				editor.commit();
	    	}
    	}
		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			showToast(toastMessage);
		}
	}
	
	/**
	 * Unlike shuffle, repeat is set on the service itself and on the activity's playlist, not on
	 * the service's playlist. The enum name is saved under REPEAT_MODE_KEY.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev304875.app305576.AudioActivity", Context.MODE_PRIVATE);
    	if (prefs != null) {
	    	Editor editor = prefs.edit();
	    	if (editor != null) {
				// Write to preferences
				editor.putString(REPEAT_MODE_KEY, mode.name());
				editor.commit();
	    	}
    	}
		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			showToast(toastMessage);
		}
	}
	
	/**
	 * Does nothing for a null or empty text; otherwise it shows the text in the one shared toast.
	 */
	private void showToast(String text) {
		// Show toast message
		if ((text != null) && (text.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}
	
	/**
	 * The pause button shows, and play hides, only when playing is true and the service is playing
	 * this screen's playlist. Any other case shows play and hides pause, so audio from another
	 * playlist still offers play here.
	 */
	void updateControls(boolean playing) {
		boolean forePlaylist = false;
		// Only show pause button if playing from our playlist
		if (playing && isPlayingPlaylist()) {
			forePlaylist = true;
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (forePlaylist) {
				// Hide play button
				playButton.setVisibility(View.GONE);
			} else {
				// Show play button
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (forePlaylist) {
				// Show pause button
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				// Hide pause button
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	// True if the audio cache already holds a file for this URI
	boolean isCached(String uri) {
		// Builds a File from cacheService.getPath(uri). A missing cache service or an empty URI
		// returns false without touching the file system.
		return (cacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(cacheService.getPath(uri)).exists();
	}
	
	/**
	 * Makes index current in the playlist, hands the playlist to the service, resets the service
	 * and starts its play action with TRACK_INDEX. When the service is not bound yet, the same
	 * intent is used to bind it; otherwise the display is refreshed at once.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if ((item != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.reset();
			audioService.setAutoResume(false);
			Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playIntent.putExtra("com.mivorio.dev304875.app305576.extra.TRACK_INDEX", index);
			startService(playIntent);
			// updateNowPlaying only sets the title while this cached view is null, so clearing it
			// forces the new track's title to be shown.
			trackTitleView = null;
			if (!serviceBound) {
				serviceBindRequested = true;
				bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}
	
	/**
	 * Finds the time view the first time and keeps it; the call does nothing if the layout has no
	 * such view.
	 */
	void setTimeCurrent(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}
	
	/**
	 * Maps the three RingtoneManager types to display strings. Any other value throws
	 * IllegalArgumentException, so callers must pass only those constants.
	 */
	private String getRingtoneTypeName(int type) {
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		}
		throw new IllegalArgumentException("Invalid type: " + type);
	}

	/**
	 * statusText is updated even when the title view is missing, so a saved or restored title is
	 * never lost.
	 */
	void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	/**
	 * Builds playlist settings (station id, automatic expansion, the current shuffle mode, repeat
	 * off) and sends them with the resource array ids to the manager, which expands and saves the
	 * playlist. The spinner stays up until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides
	 * it. If the builder returns null, the current list is redrawn instead.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent("com.mivorio.dev304875.app305576.Radio44658.PlaylistManager.action.EXPAND", null, this, Radio44658_PlaylistManager.class);
		// Create playlist parcelable
		PlaylistBuilder builder = new PlaylistBuilder(this);
		Playlist outPlaylist = builder
    		.setId("Radio44658/radio_playlist_305576_304875_44658")
    		.setExpandMode(ExpandMode.AUTOMATIC)
    		.setShuffleMode(getShuffleMode())
    		.setRepeatMode(RepeatMode.OFF)
    		.setOwner(this.getClass().getName())
    		.build();
		if (outPlaylist != null) {
			expandIntent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.PLAYLIST", outPlaylist);
			expandIntent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.FILES_RES_ID", R.array.Radio44658_track_files);
			expandIntent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio44658_track_titles);
			expandIntent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio44658_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio44658_track_types);
			expandIntent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.FILENAME", "Radio44658_playlist.json");
			expandIntent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	/**
	 * Example: with SHUFFLE saved, SHUFFLE is returned even if the playlist is set to SEQUENTIAL.
	 */
	final ShuffleMode getShuffleMode() {
		// Falls back to the playlist or service mode only if no saved mode is set
		String saved = getSharedPreferences("com.mivorio.dev304875.app305576.AudioActivity", Context.MODE_PRIVATE).getString(PLAYLIST_MODE_KEY, null);
		ShuffleMode mode = (saved != null) ? ShuffleMode.valueOf(saved) : null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getShuffleMode();
			} else if (audioService != null) {
				mode = audioService.getShuffleMode();
			} else {
				// Default when nothing is saved and neither a playlist nor a service exists.
				mode = ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}
	
	/**
	 * The first visible row and its pixel offset let updateList restore the exact scroll. For
	 * example, row 5 scrolled 30 px up saves listIndex 5 and listTop -30; an empty list saves top
	 * 0.
	 */
	void savePlaybackState() {
		// Save listview scroll position, current position in playlist and playback state
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * True only when both objects exist and the service holds the same playlist as this screen.
	 * Receivers and controls use it to ignore playback of other playlists.
	 */
	final boolean isPlayingPlaylist() {
		return ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()));
	}
	
	/**
	 * Uses the service's now-playing text when it has a track, skipping the no_track placeholder,
	 * and appends the current item's URI when that item allows it. Without a service track it
	 * describes the playlist's current item. If both give an empty string, the action bar title is
	 * shared instead.
	 */
	private Intent buildShareIntent() {
		String shareText = "";
		if ((audioService != null) && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();
			if ((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, title);
			}
			AudioItem curItem = audioService.getCurrentItem();
			if ((curItem != null) && curItem.shareIncludesUri()) {
				if (shareText.length() > 0) {
					shareText = shareText + " ";
				}
				shareText = shareText + curItem.getUri();
			}
		} else {
			if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
				shareText = buildListeningText(playlist.getCurrentItem());
			}
		}
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, actionBarColor));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}
	
	/**
	 * Before onCreateOptionsMenu has run there is no menu item, so the request is kept in
	 * startProgressWhenReady and applied when the menu is built.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}
	
	/**
	 * Also drops any pending request, so a menu created later does not show the spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}
	
	/**
	 * Does nothing unless the service is playing this screen's playlist. A position of -1 shows as
	 * 0:00, and the progress updater is posted only while playing and only once the time view is
	 * known.
	 */
	final void updateNowPlaying() {
		if ((audioService != null) && isPlayingPlaylist()) {
			if (audioService.hasTrack()) {
				// Set track name
	        	if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
	        	}
				// Set time position
	        	int currentPosition = audioService.getCurrentPosition();
	        	if (currentPosition != -1) {
	        		setTimeCurrent(TimeFormatter.format(currentPosition));
	        	} else {
	        		setTimeCurrent("0:00");
	        	}
	        	// Start timer if playing
	        	if (audioService.isPlaying() && (timeCurrentView != null)) {
	        		timeCurrentView.postDelayed(progressUpdater, 1000);
	        	}
			} else {
	        	// No current track
	    		setTimeCurrent("0:00");
			}
			// Show/hide play/pause buttons
        	updateControls(audioService.isPlaying());
		}
	}
	
	/**
	 * Sends the current playlist to the manager to write to Radio44658_playlist.json. The
	 * PLAYLIST_SAVED reply is received but not acted on.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent("com.mivorio.dev304875.app305576.Radio44658.PlaylistManager.action.SAVE", null, this, Radio44658_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.FILENAME", "Radio44658_playlist.json");
		saveIntent.putExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.PLAYLIST", playlist);
		startService(saveIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// The ad helper is told before the default back handling finishes the activity.
		AdHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				// Start service and begin playback
				if (audioService != null) {
					// Start or restart service with new parameters
					audioService.setPlaylist(playlist);
					audioService.reset();
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Without a playlist, playback starts at index 0.
					int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
					playIntent.putExtra("com.mivorio.dev304875.app305576.extra.TRACK_INDEX", trackIndex);
					playIntent.putExtra("com.mivorio.dev304875.app305576.extra.PLAYER_TYPE", 3);
					startService(playIntent);
					AnalyticsTracker.trackEventWithLabel("Radio", "Play", "Radio44658");
				}
				
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
				
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				
			} else if (id == R.id.prev) {
				// When the service is playing another playlist or none, previous and next only
				// move this playlist's cursor and redraw the rows; playback is not started.
				if (isPlayingPlaylist()) {
					// Previous track
					Intent rewindIntent = new Intent(audioService.getRewindAction(), null, this, audioService.getClass());
					startService(rewindIntent);
				} else {
					if (playlist != null) {
						// Previous track
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					// Next track
					Intent skipIntent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
					startService(skipIntent);
				} else {
					if (playlist != null) {
						// Next track
						playlist.moveToNext(TrackChangeReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggle shuffle mode
				ShuffleMode mode = getShuffleMode();
				// Toggles between the two modes using the saved mode, so a mode chosen in the menu
				// is also what this toggle starts from.
				if (mode == ShuffleMode.SEQUENTIAL) {
					setShuffleMode(ShuffleMode.SHUFFLE, "Shuffle is on.");
				} else {
					setShuffleMode(ShuffleMode.SEQUENTIAL, "Shuffle is off.");
				}
	
			} else if (id == R.id.indicator_repeat_box) {
				// Toggle repeat mode
				RepeatMode mode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (mode) {
				case OFF:
					// Switch to single
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					// Switch to all
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					// Switch to off
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * The item id carries the raw list position and the group id carries the action; listOffset
	 * turns the position into a playlist index. The group numbers must match those added in
	 * onCreateContextMenu. An id of -1 and unknown groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
		
		// item.getItemId() gives the index of the selected item in the listview
		int index = item.getItemId();
		if (index != -1) {
			index += listOffset;
			result = true;
			switch (item.getGroupId()) {
	        case 1:
	        	// Set as ringtone
	        	if (ringtoneEnabled) {
		    		setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
	        	}
	        	break;
	        case 2:
	        	// Set as notification sound
	        	if (notificationEnabled) {
	        		setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
	        	}
	        	break;
	        case 3:
	        	// Set as alarm sound
	        	if (alarmEnabled) {
		    		setAsRingtone(index, RingtoneManager.TYPE_ALARM);
	        	}
	        	break;
	        case 4:
	        	// Share track
	        	if (shareEnabled) {
	        		Intent intent = null;
	            	if (playlist != null) {
	            		AudioItem audioItem = playlist.getItem(index);
	            		if (audioItem != null) {
	            			String trackInfoText = "";
	        				
	            			trackInfoText = buildListeningText(audioItem);
	        				// Falls back to the action bar title when the built text is empty.
	        				if (trackInfoText.length() == 0) {
	        					trackInfoText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, actionBarColor));
	        				}

	        				intent = new Intent(Intent.ACTION_SEND);
		        			intent.setType("text/plain");
		        			intent.putExtra(Intent.EXTRA_TEXT, trackInfoText);
	        			} else {
	        				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	            		}
	            	} else {
	            		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	            	}
					if (intent != null) {
						// Start activity to share request
						startActivity(intent);
					}
	        	}
	        	break;
	        case 6:
	        	// Show track information
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioItem.getAudioSource().isLiveStream();
						// Stored so onPrepareDialog of the progress dialog knows which item to
						// load, and so onSaveInstanceState keeps the request.
						trackInfoItem = audioItem;
						showDialog(GETTING_TRACK_INFO_DIALOG_ID);
					}
				}
				break;
	        case 11:
	        	// Download and stream track
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if ((audioItem != null) && audioItem.isDownloadable()) {
						if (!audioItem.getAudioSource().isLiveStream()) {
							// With the cache service connected the request goes to it directly;
							// otherwise a DOWNLOAD intent starts AudioCacheService with AUTOPLAY
							// true.
							if (cacheService != null) {
								cacheService.requestDownload(audioItem.getUri(), false, true);
							} else {
								// Request audio cache to download
								Intent getIntent = new Intent("com.mivorio.dev304875.app305576.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
								getIntent.putExtra("com.mivorio.dev304875.app305576.extra.FROM_URI", audioItem.getUri());
								getIntent.putExtra("com.mivorio.dev304875.app305576.extra.AUTOPLAY", true);
								startService(getIntent);
							}
							
							AnalyticsTracker.trackEventWithLabel("Radio", "Play", "Radio44658");
						}
					}
				}
				break;
	        case 12:
	        	// Download track only
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					// Same path as download-and-stream, but AUTOPLAY is false on the intent route.
					// Live streams are skipped.
					if ((audioItem != null) && audioItem.isDownloadable()) {
						if (!audioItem.getAudioSource().isLiveStream()) {
							if (cacheService != null) {
								cacheService.requestDownload(audioItem.getUri(), false, false);
							} else {
								// Request audio cache to download
								Intent getIntent = new Intent("com.mivorio.dev304875.app305576.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
								getIntent.putExtra("com.mivorio.dev304875.app305576.extra.FROM_URI", audioItem.getUri());
								getIntent.putExtra("com.mivorio.dev304875.app305576.extra.AUTOPLAY", false);
								startService(getIntent);
							}
						}
					}
				}
				break;
	        case 13:
	        	// Cancel download
				if ((playlist != null) && (cacheService != null)) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						// Cancel download
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
	        // Groups 14 and 15 both start the selected track.
	        case 14:
	        	// Start playing selected track
	        	playTrack(index);
	        	AnalyticsTracker.trackEventWithLabel("Radio", "Play", "Radio44658");
				break;
	        case 15:
	        	// Start playing selected track
	        	playTrack(index);
	        	AnalyticsTracker.trackEventWithLabel("Radio", "Play", "Radio44658");
				break;
	        case 16:
	    		// Pause selected track
	        	if ((audioService != null) && (playlist != null)) {
	        		if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
	            		audioService.reset();
	            		audioService.setAutoResume(false);
	            		Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
	            		startService(pauseIntent);
	        		}
	        	}
	        	break;
	        case 17:
	    		// Stop selected track
	        	if ((audioService != null) && (playlist != null)) {
	        		if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
	            		audioService.reset();
	            		audioService.setAutoResume(false);
	            		Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	            		startService(stopIntent);
	        		}
	        	}
	        	break;
	        case 18:
	        	// Clear the saved position, in the service too if it is the current track
	        	if ((audioService != null) && (playlist != null)) {
	        		boolean updateList = false;
	        		if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
	            		// The service forgets its saved position before the cache entry's progress is
	            		// cleared.
	            		audioService.reset();
	            		audioService.setAutoResume(false);
	            		audioService.clearSeek();
	            		if (cacheService != null) {
	            			cacheService.setProgress(playlist.getUriAt(index), 0);
	            		}
	            		updateList = true;
	        		} else {
	        			if (cacheService != null) {
	    	    			cacheService.setProgress(playlist.getUriAt(index), 0);
	    	    			updateList = true;
	        			}
	        		}
	    			if (updateList) {
		        		BaseAdapter adapter = (BaseAdapter) getListAdapter();
		        		if (adapter != null) {
		        			adapter.notifyDataSetChanged();
		        		}
	    			}
	        	}
	        	break;
	        case 19:
				if (playlist != null) {
					// Deletes the item's cached file, directly through a connected cache service
					// or with a DELETE intent.
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (cacheService != null) {
							// Delete the cached file
							cacheService.deleteItem(audioItem.getUri());
						} else {
							// Request that audio cache delete file
							Intent deleteIntent = new Intent("com.mivorio.dev304875.app305576.AudioCache.action.DELETE", null, this, AudioCacheService.class);
							deleteIntent.putExtra("com.mivorio.dev304875.app305576.extra.FROM_URI", audioItem.getUri());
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    
        setContentView(R.layout.audio_list);
        
    	// Inflate playback controls
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// With NO_ID as the inflated id, the inflated controls keep the id from their own
			// layout.
			stub.setInflatedId(View.NO_ID);
			// If inflation returns nothing, the stub's container is hidden so it takes no space.
			if (stub.inflate() == null) {
				// Hide empty view container
				stub.setVisibility(View.GONE);
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			// Listen for click events
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			// Listen for click events
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null) {
			// Listen for click events
			stopButton.setOnClickListener(this);
		}
		
        AnalyticsTracker.initialize(this);
        
        // The theme id is read only once for each instance.
        if (actionBarColor == -1) {
        	actionBarColor = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	ActionBarHelper.setHomeEnabled(actionBar, false);
        	ActionBarHelper.applyTheme(actionBar, actionBarColor);
        }
        
        ListView listView = getListView();
        registerForContextMenu(listView);
        
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
        	ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio44658_background_image);
        }
        
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
        	backgroundFrosting.setBackgroundColor(0x7F333333);
        }
        
        // needRefresh becomes true when a track-info dialog or fetch was restored. The stored
        // playlist is then loaded with age limit 0 instead of one day.
        boolean needRefresh = false;
        if (savedInstanceState != null) {
        	// Restore saved state
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
        	if (showingTrackInfo || (trackInfoItem != null)) {
        		needRefresh = true;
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
        	startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
	    	needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
	    	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        // If the manager is already loading or expanding, no new request is sent. Its broadcast
        // will deliver the playlist, and the spinner is shown while expanding.
        if (!Radio44658_PlaylistManager.isLoadingOrExpanding(this)) {
        	// Determine whether the playlist can be expanded
	    	playlistExpandable = Playlist.isExpandable(this, R.array.Radio44658_track_types, R.array.Radio44658_track_files);
	    	if (playlistExpandable) {
	    		// Show refresh button
	    		needRefreshAction = true;
	    		// Load playlist from storage
        		loadPlaylist(needRefresh ? 0 : 86400000);
        	} else {
	        	// Build playlist from raw resources
	    		playlist = new PlaylistBuilder(this)
	    			.setId("Radio44658/radio_playlist_305576_304875_44658")
					.fromResources(this, R.array.Radio44658_track_files, R.array.Radio44658_track_titles, R.array.Radio44658_track_descriptions, R.array.Radio44658_track_types)
	    			.setExpandMode(ExpandMode.AUTOMATIC)
	    			.setShuffleMode(getShuffleMode())
	    			.setRepeatMode(RepeatMode.OFF)
	    			.setOwner(this.getClass().getName())
	    			.build();
	    		// Populate playlist
	    		updateList(listView);
        	}
        } else {
        	// On recreation the flags restored from the bundle are kept; they are recomputed only
        	// on a fresh start.
        	if (savedInstanceState == null) {
	    		playlistExpandable = Playlist.isExpandable(this, R.array.Radio44658_track_types, R.array.Radio44658_track_files);
	    		needRefreshAction = playlistExpandable;
        	}
        	if (Radio44658_PlaylistManager.isExpanding(this)) {
        		showRefreshProgress();
        	}
        }
        
        // Makes the volume keys change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
       
        AdHelper.onCreate(this);
        
        AppInitializer.start(this);
	}

    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Assumes the menu comes from the list view registered in onCreate, whose info carries the
		// row position.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

    	// Entries are added with the action as the group and the raw row position as the item id.
    	// onContextItemSelected adds listOffset back, so the offset is not applied twice.
    	int itemPlaylistIndex = info.position + listOffset;
    	
      	if ((playlist != null) && playlist.isValidIndex(itemPlaylistIndex)) {
      		// Create context menu
      		AudioItem item = playlist.getItem(itemPlaylistIndex);
      		// A null item still gets the ringtone and share entries, but not track info.
      		if (item != null) {
      			menu.setHeaderTitle(item.getTitle());
      			menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
      		} else {
		        menu.setHeaderTitle(R.string.audio_context_menu_title);
      		}
	        // Add regular context menu items
	        if (ringtoneEnabled) {
	        	menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
	        }
	        if (notificationEnabled) {
	        	menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
	        }
	        if (alarmEnabled) {
	        	menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
	        }
	        if (shareEnabled) {
	        	menu.add(4, info.position, 0, R.string.audio_context_menu_share);
	        }
      	}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch (id) {
		case ABOUT_DIALOG_ID:
	        dialog = DialogFactory.create(this);
	        break;
		// The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
		// onSaveInstanceState can read its scroll position.
		case TRACK_INFO_DIALOG_ID:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new Radio44658TrackInfoOkListener(this))
			.setOnCancelListener(new Radio44658TrackInfoCancelListener(this))
			.create();
			break;
		case GETTING_TRACK_INFO_DIALOG_ID:
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new Radio44658TrackInfoLoadCancelListener(this));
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
		
		// The share intent is built once, when the menu is created, from the playback state at
		// that moment.
		if (showShare) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
				actionProvider.setShareHistoryFileName("share_history.xml");
				actionProvider.setShareIntent(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		ActionBarHelper.inflateCommonMenu(inflater, menu);
		
		// The pending spinner request is applied here, because this is the first point where the
		// refresh item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		} else {
			// Cleared so showRefreshProgress only records the request instead of using a removed
			// item.
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		AdHelper.onDestroy(this);
		
		super.onDestroy();
		
	    // Stops any running metadata fetch so its callback does not reach a destroyed activity.
	    if (infoLoader != null) {
	    	infoLoader.cancel(true);
	    	infoLoader = null;
	    }
		
		trackInfoItem = null;
		
		audioService = null;
		
		// Drops both drawables so the loaded background image is not held by the view.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int itemPlaylistIndex = position + listOffset;
		// A negative index, possible with a negative offset, is ignored.
		if (itemPlaylistIndex >= 0) {
			playTrack(itemPlaylistIndex);
			AnalyticsTracker.trackEventWithLabel("Radio", "Play", "Radio44658");
		}
		
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean result = false;
		
		switch (id) {
		case R.id.stop:
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopIntent);
			}
			result = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first so updateList can restore it when the expanded
			// playlist arrives.
			savePlaybackState();
			expandPlaylist();
			AnalyticsTracker.trackEventWithLabel("Radio", "Refresh", "Radio44658");
			AnalyticsTracker.trackLegacyEvent("Radio", "Refresh", null);
			result = true;
			break;
		case R.id.share:
			// Share current song
			startActivity(buildShareIntent());
			result = true;
			break;
		// The shuffle items leave result false, so the action bar helper and the superclass also
		// see them.
		case R.id.shuffle_mode_on:
			setShuffleMode(ShuffleMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(ShuffleMode.SEQUENTIAL, null);
			break;
		// The repeat items count as handled only when a playlist exists.
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
			break;
		}
		
		// Process action bar actions
		if (!result) {
			result = ActionBarHelper.handleMenuItem(this, item);
		}

		if (!result) {
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}

	@Override
	protected void onPause() {
		// Both ad hooks run before the superclass pause, and the list scroll and playback state
		// are saved on every pause.
		AdHelper.pause();
		AdHelper.onPause(this);
		
		super.onPause();

		savePlaybackState();
		
		configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		// The dialog is reused, so every section is set on each preparation. Each part (artist,
		// album, year, tags, description) shows its heading, divider and text only for a non-empty
		// value, and all three are hidden otherwise.
		if (id == TRACK_INFO_DIALOG_ID) {
			if (showingTrackInfo && (trackInfoView != null)) {
				
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				
				// Artist
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				
				// Album
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				
				// Year
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				
				// Shoutcast tags
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				
				// Description
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scroller != null) {
							// Scroll to previous position when shown
							scroller.post(new Radio44658TrackInfoScrollTask(this, scroller));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}

		} else if (id == GETTING_TRACK_INFO_DIALOG_ID) {
			if (trackInfoItem != null) {
				final AudioItem item = trackInfoItem;
				// Picks a loader: live streams go to RemoteInfoTask with the URI, assets to
				// MetadataTask with an asset file descriptor, and anything else to
				// PathMetadataTask with the URI as a path.
				if (item.getAudioSource().isLiveStream()) {
					// Get metadata from internet stream
					RemoteInfoTask remoteTask = new RemoteInfoTask(new Radio44658StreamStatusCallback(this, item));
					infoLoader = remoteTask;
					remoteTask.execute(new String[] { item.getUri() });
				} else {
					AudioItem trackInfo = item;
					Radio44658TrackMetadataListener metadataCallback = new Radio44658TrackMetadataListener(this, trackInfo);
					if (trackInfo.isAsset()) {
						MetadataTask metadataTask = new MetadataTask(metadataCallback);
						infoLoader = metadataTask;
						try {
							String assetName = trackInfo.getUri();
							// The playlist may still be loading after a restart; the asset is then
							// looked up without its audio folder.
							String audioFolder = (playlist != null) ? playlist.getAudioFolder() : null;
							// The folder is prefixed only when it is non-empty. For example,
							// folder "audio" and URI "a.mp3" open "audio/a.mp3".
							if ((audioFolder != null) && !"".equals(audioFolder)) {
								assetName = audioFolder + "/" + assetName;
							}
							metadataTask.execute(getAssets().openFd(assetName));
						} catch (final IOException e) {
							// When the asset cannot be opened, the pending request is cleared and
							// a fallback task for the item is posted instead.
							e.printStackTrace();
							infoLoader = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new Radio44658TrackInfoFallbackTask(this, item));
							}
						}
					} else {
						// Read metadata from a local or remote file
						PathMetadataTask fileTask = new PathMetadataTask(metadataCallback);
						infoLoader = fileTask;
						String fileName = trackInfo.getUri();
						fileTask.execute(new String[] { fileName });
					}
				}
			} else {
				// With no item to load, an error toast is posted and the failure is logged to
				// analytics.
				if (handler != null) {
					handler.post(new Radio44658UnableToGetTrackInfoToast(this));
				}
				AnalyticsTracker.trackLegacyEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == ABOUT_DIALOG_ID) {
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
		
		// Only expandable playlists are refreshed here. An EXPANDED status expands again, a SAVED
		// status reloads with a one-day limit (24*60*60*1000 = 86400000 ms), and any other status
		// does nothing.
		if (playlistExpandable) {
			AdHelper.restart();
			
			PlaylistStatus status = Radio44658_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Held until onResume, which applies it to the list.
		listState = savedInstanceState.getParcelable("listState");
	}
    
	@Override
	protected void onResume() {
		super.onResume();
		
		// Applied once and then cleared, so later resumes keep the user's current scroll.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		AdHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Activity is being destroyed but only because of a configuration change
		configChanging = true;
		
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The keys written here must match those read in onCreate and onRestoreInstanceState.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		// Save AudioItem for item being displayed
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll is read from the live view only while the dialog is showing. Otherwise no
		// value is written, and onCreate reads it as 0.
		if (showingTrackInfo && (trackInfoView != null)) {
			View scroller = trackInfoView.findViewById(R.id.scrollview);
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
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
    	outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);

	}

	@Override
	protected void onStart() {
		super.onStart();
		
		AdHelper.onStart(this);

		ActionBarHelper.applyTheme(getSupportActionBar(), actionBarColor);
		
		playerType = PodcastPreferences.getPlayerType(this);
		
		// Binds at most once per start. onStop clears serviceBindRequested, and only while bound,
		// so the next onStart can bind again.
		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			
	    	Intent playIntent = new Intent("com.mivorio.dev304875.app305576.audio.action.START", null, this, AudioService.class);
	       	playIntent.putExtra("com.mivorio.dev304875.app305576.extra.PLAYER_TYPE", 3);
			bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is created only when its field is null. onStop unregisters it and sets the
		// field back to null, so a restart registers it exactly once more.
		if (audioServiceReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev304875.app305576.broadcast.STATE_CHANGED");
	        filter.addAction("com.mivorio.dev304875.app305576.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("com.mivorio.dev304875.app305576.broadcast.POSITION_CHANGED");
	        filter.addAction("com.mivorio.dev304875.app305576.broadcast.TRACK_CHANGED");
	        filter.addAction("com.mivorio.dev304875.app305576.broadcast.ERROR");
	      	filter.addCategory(Intent.CATEGORY_DEFAULT);
	      	audioServiceReceiver = new Radio44658AudioServiceReceiver(this);
	      	if (audioServiceReceiver != null) {
	      		registerReceiver(audioServiceReceiver, filter);
	      	}
		}
		
		if (setRingtoneReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev304875.app305576.SetRingtoneService.RINGTONE_SET");
	        filter.addAction("com.mivorio.dev304875.app305576.SetRingtoneService.ERROR");
	      	filter.addCategory(Intent.CATEGORY_DEFAULT);
	      	setRingtoneReceiver = new Radio44658SetRingtoneReceiver(this);
	      	if (setRingtoneReceiver != null) {
	      		registerReceiver(setRingtoneReceiver, filter);
	      	}
		}
		
		if (playlistManagerReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev304875.app305576.Radio44658.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        filter.addAction("com.mivorio.dev304875.app305576.Radio44658.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        filter.addAction("com.mivorio.dev304875.app305576.Radio44658.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        filter.addAction("com.mivorio.dev304875.app305576.Radio44658.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        filter.addAction("com.mivorio.dev304875.app305576.Radio44658.PlaylistManager.broadcast.ERROR");
	      	filter.addCategory(Intent.CATEGORY_DEFAULT);
	      	playlistManagerReceiver = new Radio44658PlaylistManagerReceiver(this);
	      	if (playlistManagerReceiver != null) {
	      		registerReceiver(playlistManagerReceiver, filter);
	      	}
		}
		
		// Display current track
		updateNowPlaying();

	    // Analytics
	    AnalyticsTracker.onActivityStart(this, "Radio");
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The playlist is saved on stop unless the manager is already saving or expanding.
		if (playlistExpandable) {
			if (!Radio44658_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		
		if (refreshTask != null) {
			refreshTask.cancel(true);
			refreshTask = null;
		}
		
		if (serviceBound) {
			unbindService(audioServiceConnection);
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
		
		// Cached views are dropped so they are looked up again after the next start.
		trackTitleView = null;
		seekBar = null;
		
		// Also clears any pending spinner request.
		hideRefreshProgress();
		
		AdHelper.stop();

	    // Stop analytics.
	    AnalyticsTracker.onActivityStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}


}
