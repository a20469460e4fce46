/*
 * Updates the radio screen from the audio service's broadcasts, and only while the service is
 * playing the screen's own playlist. A state change resets or restores the time display, starts or
 * stops the blink timer, switches play and pause, and then redraws the list. Position changes move
 * the seek bar and time text, and now-playing and error texts replace the title. The receiver
 * reads and writes the activity's package-visible fields directly; the activity registers it in
 * onStart and unregisters it in onStop.
 */
package com.mivorio.dev304875.app305576;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio44658AudioServiceReceiver extends BroadcastReceiver {
	
	final Radio44658 radio;
	
	public Radio44658AudioServiceReceiver(Radio44658 radio) {
		this.radio = radio;
	}
	
	/**
	 * Returns null for a missing or unknown state name, so onReceive returns early instead of
	 * throwing.
	 */
	private static PlaybackState parseState(String stateString) {
		if (stateString == null) {
			return null;
		}
		try {
			return PlaybackState.valueOf(stateString);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
	
	@Override
	public void onReceive(Context intentContext, Intent intent) {
		String action = intent.getAction();
		// Broadcasts about any other playlist, or sent while no service is known, are ignored
		// entirely.
		if (radio.isPlayingPlaylist()) {
	        if ("com.mivorio.dev304875.app305576.broadcast.STATE_CHANGED".equals(action)) {
	        	String stateString = intent.getStringExtra("com.mivorio.dev304875.app305576.extra.STATE");
	        	intent.getIntExtra("com.mivorio.dev304875.app305576.extra.PLAYER_TYPE", 0);
        		PlaybackState state = parseState(stateString);
        		if (state == null) {
        			return;
        		}
        		switch (state) {
        		case Stopped:
		        	// Show current track and time position
	        		if (radio.seekBar == null) {
	        			// Looked up again because onStop clears the cached seek bar.
	        			radio.seekBar = ((SeekBar) radio.findViewById(R.id.seekbar));
	        		}
	        		if (radio.seekBar != null) {
	        			radio.seekBar.setProgress(0);
	        		}
	        		radio.setTimeCurrent("0:00");
		        	radio.updateControls(false);
		        	if ((radio.blinkTimer != null) && (radio.timeCurrentView != null)) {
		        		radio.blinkTimer.stop();
		        		radio.timeCurrentView.setVisibility(View.VISIBLE);
		        	}
		        	// The title is blanked on stop, unless it already shows the no_track text.
		        	if ((radio.statusText != null) && !radio.statusText.equals(radio.getString(R.string.no_track))) {
		        		radio.setTrackTitle("");
		        	}
        			break;
        		case Paused:
		        	radio.updateControls(false);
		        	if (radio.blinkTimer != null) {
		        		// While paused the time display blinks; every other state stops the timer
		        		// and makes the time visible.
		        		radio.blinkTimer.start();
		        	}
        			break;
        		case Playing:
		        	// Show current track and time position
		        	radio.updateNowPlaying();
		        	radio.updateControls(true);
		        	if ((radio.blinkTimer != null) && (radio.timeCurrentView != null)) {
		        		radio.blinkTimer.stop();
		        		radio.timeCurrentView.setVisibility(View.VISIBLE);
		        	}
        			break;
	        	case Preparing:
	        		// While preparing, the title comes from the service and the seek bar and time
	        		// are reset to zero.
	        		if (radio.audioService != null) {
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
	        		}
		        	radio.updateControls(true);
		        	if ((radio.blinkTimer != null) && (radio.timeCurrentView != null)) {
		        		radio.blinkTimer.stop();
		        		radio.timeCurrentView.setVisibility(View.VISIBLE);
		        	}
		        	if (radio.seekBar != null) {
		        		radio.seekBar.setProgress(0);
		        	}
		    		radio.setTimeCurrent("0:00");
		    		break;
		    	default:
		    		break;
	        	}
	        	// Rows are redrawn after every valid state, so the list shows the new state of the
	        	// playing item.
	        	BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
	        	if (adapter != null) {
	        		adapter.notifyDataSetChanged();
	        	}
	        	
	        } else if ("com.mivorio.dev304875.app305576.broadcast.POSITION_CHANGED".equals(action)) {
	        	if (radio.seekBar != null) {
	        		// The same raw position drives both the seek bar and the formatted time;
	        		// without a seek bar only the time is updated.
	        		int position = intent.getIntExtra("com.mivorio.dev304875.app305576.extra.SEEK_POSITION", 0);
	        		radio.seekBar.setProgress(position);
	        		radio.setTimeCurrent(TimeFormatter.format(position));
	        	} else {
	        		int position = intent.getIntExtra("com.mivorio.dev304875.app305576.extra.SEEK_POSITION", 0);
	        		radio.setTimeCurrent(TimeFormatter.format(position));
	        	}
	        	
	        } else if ("com.mivorio.dev304875.app305576.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	        	String nowPlayingText = intent.getStringExtra("com.mivorio.dev304875.app305576.extra.NOW_PLAYING_TEXT");
	        	// Empty text becomes the no_track string. Real text is blanked while the service
	        	// is stopped and the title shows a track, so a stopped service does not bring back
	        	// an old title.
	        	if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
	        		nowPlayingText = radio.getString(R.string.no_track);
	        	} else if ((radio.audioService != null) && (radio.audioService.getState() == PlaybackState.Stopped) && (radio.statusText != null) && !radio.statusText.equals(radio.getString(R.string.no_track))) {
	        		// Not playing
	        		nowPlayingText = "";
	        	}
				radio.setTrackTitle(nowPlayingText);
	        	
	        } else if ("com.mivorio.dev304875.app305576.broadcast.TRACK_CHANGED".equals(action)) {
				
	        } else if ("com.mivorio.dev304875.app305576.broadcast.ERROR".equals(action)) {
	        	String errorText = intent.getStringExtra("com.mivorio.dev304875.app305576.extra.ERROR_MESSAGE");
	        	if (errorText != null) {
					radio.setTrackTitle(errorText);
	        	}
	        }
		}
	}
}
