/*
 * Mirrors audio service broadcasts into a Radio44660 activity, which registers it in onStart and
 * unregisters it in onStop. Any broadcast is ignored unless isPlayingPlaylist shows the service is
 * playing the activity's own playlist. State changes set the play and pause buttons, the time
 * blink and the seek bar, then redraw the list. Position, now-playing text and error broadcasts
 * rewrite the time or the title.
 */
package com.mivorio.dev304875.app305576;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio44660AudioServiceReceiver extends BroadcastReceiver {
	/** Identify the radio that is using the receiver. */
	final Radio44660 radio;

	/**
	 * Create a receiver for audio service updates.
	 */
	public Radio44660AudioServiceReceiver(Radio44660 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Broadcasts about another playlist would otherwise overwrite this activity's controls.
		if (radio.isPlayingPlaylist()) {
			if ("com.mivorio.dev304875.app305576.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent
						.getStringExtra("com.mivorio.dev304875.app305576.extra.STATE");
				intent.getIntExtra(
						"com.mivorio.dev304875.app305576.extra.PLAYER_TYPE", 0);
				// STATE must name a PlaybackState constant; valueOf throws if it is missing or
				// unknown.
				PlaybackState state = PlaybackState
						.valueOf(stateString);

				switch (state) {
				// Preparing resets the position display to 0:00 and already shows the pause
				// button.
				case Preparing:
					// Try the service's title
					if (radio.audioService != null) {
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
					}

					radio.updatePlayButtons(true);
					radio.stopBlinking();

					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setTimeText("0:00");
					break;
				case Playing:
					radio.updateNowPlaying();
					radio.updatePlayButtons(true);
					radio.stopBlinking();
					break;
				case Paused:
					// Pausing shows play and starts the blink timer on the time text.
					radio.updatePlayButtons(false);
					radio.startBlinking();
					break;
				case Stopped:
					radio.resetSeekBar();
					radio.updatePlayButtons(false);
					radio.stopBlinking();

					// The title is cleared on stop unless it already shows the no_track
					// placeholder.
					if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
						radio.setTrackTitle("");
					}
					break;
				default:
					// Nothing to do
					break;
				}

				// The rows are redrawn after every state change.
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev304875.app305576.broadcast.POSITION_CHANGED".equals(action)) {
				if (radio.seekBar != null) {
					int seekPosition = intent.getIntExtra(
							"com.mivorio.dev304875.app305576.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(seekPosition);
					String formattedPosition = TimeFormatter
							.format(seekPosition);
					radio.setTimeText(formattedPosition);
				} else {
					int seekPosition = intent.getIntExtra(
							"com.mivorio.dev304875.app305576.extra.SEEK_POSITION", 0);
					String formattedPosition = TimeFormatter
							.format(seekPosition);
					radio.setTimeText(formattedPosition);
				}
			} else if ("com.mivorio.dev304875.app305576.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String text = intent
						.getStringExtra("com.mivorio.dev304875.app305576.extra.NOW_PLAYING_TEXT");
				// Empty text shows the no_track placeholder. Real text received while the service
				// is stopped is blanked, unless the title currently shows the placeholder.
				if (text == null || text.length() == 0) {
					text = radio.getString(R.string.no_track);
				} else {
					if (radio.audioService != null) {
						// Clear the text while stopped
						if (radio.audioService.getState() == PlaybackState.Stopped) {
							if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
								text = "";
							}
						}
					}
				}

				radio.setTrackTitle(text);
			} else if ("com.mivorio.dev304875.app305576.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev304875.app305576.broadcast.ERROR".equals(action)) {
				String text = intent
						.getStringExtra("com.mivorio.dev304875.app305576.extra.ERROR_MESSAGE");
				// A missing message leaves the title unchanged.
				if (text != null) {
					radio.setTrackTitle(text);
				}
			}
		}
	}
}
