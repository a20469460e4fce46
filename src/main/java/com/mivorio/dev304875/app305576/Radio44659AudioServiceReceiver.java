/*
 * Turns playback-service broadcasts into screen updates on the activity. A broadcast is handled
 * only while the service is playing this activity's playlist. State changes update the title, the
 * play controls, the progress display and the time blinking, then redraw the list. Position,
 * now-playing text and error broadcasts each update one part of the display.
 */
package com.mivorio.dev304875.app305576;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio44659AudioServiceReceiver extends BroadcastReceiver {
	final Radio44659 activity;
	
	public Radio44659AudioServiceReceiver(Radio44659 act) {
		super();
		activity = act;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		// Every broadcast is dropped while the service is on another playlist, so a different
		// playlist never changes this screen.
		if (activity.isServicePlayingPlaylist() == true) {
			if ("com.mivorio.dev304875.app305576.broadcast.STATE_CHANGED".equals(action)) {
				final String state = intent.getStringExtra("com.mivorio.dev304875.app305576.extra.STATE");
				final int playerTypeValue = intent.getIntExtra("com.mivorio.dev304875.app305576.extra.PLAYER_TYPE", 0);
				// Enum valueOf throws NullPointerException for a missing STATE extra and
				// IllegalArgumentException for an unknown name.
				switch (PlaybackState.valueOf(state)) {
				// Preparing starts a new track, so the bar goes back to 0 and the time to "0:00",
				// and any paused blinking stops.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayControls(true);
					
					activity.stopBlinking();
					
					if (activity.progressBar != null) {
						activity.progressBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					break;
				case Playing:
					activity.updateNowPlaying();
					
					// Ensure the buttons change
					activity.updatePlayControls(true);
	
					activity.stopBlinking();
					break;
				case Stopped:
					activity.resetProgress();
					
					// Ensure the buttons change
					activity.updatePlayControls(false);
					
					activity.stopBlinking();
					// The title is cleared only when the status text is set and is not already the
					// no-track string, so that message stays on screen.
					if ((activity.statusText != null) && (activity.statusText.equals(activity.getString(R.string.no_track)) == false)) {
						activity.setTrackTitle("");
					}
					break;
				case Paused:
					// Ensure the buttons change
					activity.updatePlayControls(false);
					
					activity.startBlinking();
					break;
				default:
					break;
				}
				// Runs after every state change, including unhandled ones, so list rows that
				// reflect playback state are redrawn.
				final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev304875.app305576.broadcast.POSITION_CHANGED".equals(action)) {
				// Both branches show the same formatted time; the bar is moved only when one
				// exists. A missing extra reads as position 0.
				if (activity.progressBar != null) {
					final int seekPos = intent.getIntExtra("com.mivorio.dev304875.app305576.extra.SEEK_POSITION", 0);
					activity.progressBar.setProgress(seekPos);
					activity.setTimeText(TimeFormatter.format(seekPos));
				} else {
					final int seekPos = intent.getIntExtra("com.mivorio.dev304875.app305576.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(seekPos));
				}
			} else if ("com.mivorio.dev304875.app305576.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.mivorio.dev304875.app305576.extra.NOW_PLAYING_TEXT");
				// An empty or missing text becomes the no-track string. A non-empty text is
				// blanked while the service is stopped and the status text is something other than
				// no-track.
				if ((text == null) || (text.length() == 0)) {
					text = activity.getString(R.string.no_track);
				} else if ((activity.audioService != null) && (activity.audioService.getState() == PlaybackState.Stopped) && (activity.statusText != null) && (activity.statusText.equals(activity.getString(R.string.no_track)) == false)) {
					text = "";
				}
				activity.setTrackTitle(text);
			} else if ("com.mivorio.dev304875.app305576.broadcast.TRACK_CHANGED".equals(action)) {

			} else if ("com.mivorio.dev304875.app305576.broadcast.ERROR".equals(action)) {
				final String message = intent.getStringExtra("com.mivorio.dev304875.app305576.extra.ERROR_MESSAGE");
				// A missing error message leaves the title as it was.
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}	
	}
}
