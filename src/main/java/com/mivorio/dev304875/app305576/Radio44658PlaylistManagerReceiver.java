/*
 * Applies playlist manager results to the radio screen. A loaded or expanded playlist replaces the
 * activity's playlist, with repeat off and the current shuffle mode, is synced into the audio
 * service when that service plays the same playlist, and is redrawn. A not-loaded result starts an
 * expand. Loaded playlists are saved back, while expanded results and an ERROR_EXPANDING status
 * hide the refresh spinner.
 */
package com.mivorio.dev304875.app305576;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio44658PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Radio44658 radio;
	
	public Radio44658PlaylistManagerReceiver(Radio44658 radio) {
		this.radio = radio;
	}
	
	@Override
	public void onReceive(Context intentContext, Intent intent) {
		String action = intent.getAction();
        if ("com.mivorio.dev304875.app305576.Radio44658.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        	// Use playlist
        	boolean matchesCurrentList = ((radio.audioService != null) && ((radio.audioService.getPlaylist() == null) || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)));
        	RepeatMode repeatMode = RepeatMode.OFF;
        	ShuffleMode shuffleMode = radio.getShuffleMode();
        	Playlist inPlaylist = (Playlist) intent.getParcelableExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.PLAYLIST");
        	if (inPlaylist != null) {
            	// Use new playlist
        		radio.playlist = inPlaylist;
	        	// Set playlist preferences
        		radio.playlist.setRepeatMode(repeatMode);
        		radio.playlist.setShuffleMode(shuffleMode);
	        	// Update audio service
	    		do {
		    		if (radio.audioService != null) {
		    			Playlist servicePlaylist = radio.playlist;
		    			if (servicePlaylist != null) {
		    				// Set up current playlist
		    				Playlist currentPlaylist = radio.audioService.getPlaylist();
		    				if (currentPlaylist != null) {
				    			Playlist p = currentPlaylist;
				    			// If the service already holds this very object, the index search
				    			// is skipped, but the playback state is still copied.
				    			if (!p.equals(radio.playlist)) {
					    			if (p.isSamePlaylist(servicePlaylist)) {
					    				// The service's index is kept when its item there is still
					    				// the service's current item. Otherwise the current item
					    				// is searched in the new playlist, first by item and then
					    				// by URI. For example, a track at 3 before and at 5 after
					    				// sets the current index to 5; a track not found (-1)
					    				// leaves the index unchanged.
					    				int playingIndex = p.getCurrentIndex();
					    				if ((playingIndex == -1) || !AudioItem.isSameItem(p.getItem(playingIndex), radio.audioService.getCurrentItem())) {
					    					playingIndex = -1;
					    					AudioItem currentItem = radio.audioService.getCurrentItem();
					    					if (currentItem != null) {
						    					// Find current item in playlist and set current index accordingly
					    						playingIndex = servicePlaylist.indexOfItem(currentItem);
					    						if (playingIndex == -1) {
					    							playingIndex = servicePlaylist.indexOfUri(currentItem.getUri());
					    						}
					    					}
					    				}
					    				if (servicePlaylist.isValidIndex(playingIndex)) {
					    					servicePlaylist.setCurrentIndex(playingIndex);
					    				}
					    			} else {
					    				// Playlist doesn't match current playback playlist, end up here
					    				break;
					    			}
				    			}
			    				// The service's state is copied so the rows of the new playlist
			    				// show the correct playing state.
			    				servicePlaylist.setPlaybackState(radio.audioService.getState());
		    				}
		    	        	// Set playlist and reset service
		    	    		radio.audioService.setPlaylist(servicePlaylist);
		    	    		radio.audioService.reset();
		    			}
		    		}
	    		} while (false);
	    		
	        	radio.updateList(radio.getListView());
	    		// Unlike the expanded case, a loaded playlist is written back to storage.
	    		radio.savePlaylist();
	        	
	        	// Update service
				if (matchesCurrentList) {
		    		radio.audioService.setPlaylist(radio.playlist);
		    		radio.audioService.reset();
				}

				// After the redraw, the blink timer restarts if the service is paused on this
				// playlist, because a new list arrived while the timer's state was unknown.
				radio.updateNowPlaying();
				// Manage blink timer
				if ((radio.audioService != null) && radio.isPlayingPlaylist()) {
					// Manage blink timer
					if ((radio.audioService.getState() == PlaybackState.Paused) && (radio.blinkTimer != null)) {
						radio.blinkTimer.start();
					}
				}
        	}
        } else if ("com.mivorio.dev304875.app305576.Radio44658.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        	// Expand playlist
        	radio.expandPlaylist();
        } else if ("com.mivorio.dev304875.app305576.Radio44658.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        	// Use playlist
        	boolean matchesCurrentList = ((radio.audioService != null) && ((radio.audioService.getPlaylist() == null) || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)));
        	RepeatMode repeatMode = RepeatMode.OFF;
        	ShuffleMode shuffleMode = radio.getShuffleMode();
        	Playlist inPlaylist = (Playlist) intent.getParcelableExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.PLAYLIST");
        	if (inPlaylist != null) {
            	// Use new playlist
        		radio.playlist = inPlaylist;
	        	// Set playlist preferences
        		radio.playlist.setRepeatMode(repeatMode);
        		radio.playlist.setShuffleMode(shuffleMode);
	        	// Update audio service
	    		do {
		    		if (radio.audioService != null) {
		    			Playlist servicePlaylist = radio.playlist;
		    			if (servicePlaylist != null) {
		    				// Set up current playlist
		    				Playlist currentPlaylist = radio.audioService.getPlaylist();
		    				if (currentPlaylist != null) {
				    			Playlist p = currentPlaylist;
				    			if (!p.equals(radio.playlist)) {
					    			if (p.isSamePlaylist(servicePlaylist)) {
					    				int playingIndex = p.getCurrentIndex();
					    				if ((playingIndex == -1) || !AudioItem.isSameItem(p.getItem(playingIndex), radio.audioService.getCurrentItem())) {
					    					playingIndex = -1;
					    					AudioItem currentItem = radio.audioService.getCurrentItem();
					    					if (currentItem != null) {
						    					// Find current item in playlist and set current index accordingly
					    						playingIndex = servicePlaylist.indexOfItem(currentItem);
					    						if (playingIndex == -1) {
					    							playingIndex = servicePlaylist.indexOfUri(currentItem.getUri());
					    						}
					    					}
					    				}
					    				if (servicePlaylist.isValidIndex(playingIndex)) {
					    					servicePlaylist.setCurrentIndex(playingIndex);
					    				}
					    			} else {
					    				// Playlist doesn't match current playback playlist, end up here
					    				break;
					    			}
				    			}
			    				servicePlaylist.setPlaybackState(radio.audioService.getState());
		    				}
		    	        	// Set playlist and reset service
		    	    		radio.audioService.setPlaylist(servicePlaylist);
		    	    		radio.audioService.reset();
		    			}
		    		}
	    		} while (false);
	    		
	        	radio.updateList(radio.getListView());
	        	
	        	// Update service
				if (matchesCurrentList) {
		    		radio.audioService.setPlaylist(radio.playlist);
		    		radio.audioService.reset();
				}
        	}
    		// The spinner is hidden even when the broadcast carried no playlist.
    		radio.hideRefreshProgress();
        } else if ("com.mivorio.dev304875.app305576.Radio44658.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev304875.app305576.Radio44658.PlaylistManager.broadcast.ERROR".equals(action)) {
        	// Unknown status names are ignored. Only ERROR_EXPANDING hides the spinner; other
        	// errors leave the screen unchanged.
        	String statusString = intent.getStringExtra("com.mivorio.dev304875.app305576.PlaylistManager.extra.STATUS");
        	if (statusString != null) {
        		PlaylistStatus status;
        		try {
        			status = PlaylistStatus.valueOf(statusString);
        		} catch (IllegalArgumentException e) {
        			return;
        		}
        		switch (status) {
    			case ERROR_EXPANDING:
    	    		radio.hideRefreshProgress();
    				break;
    			default:
    				break;
        		}
        	}
        }
	}
}
