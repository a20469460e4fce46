/*
 * Turns a stream status reply for one AudioItem into the track info that Radio44658 shows. It
 * closes the loading dialog, fills the screen's trackInfo fields from the item and the status,
 * saves playback state and opens the track info dialog. A missing or empty status uses the item's
 * own title and leaves out the stream details.
 */
package com.mivorio.dev304875.app305576;

final class Radio44658StreamStatusCallback
    implements MetadataCallback
{

    Radio44658StreamStatusCallback(Radio44658 radio44658, AudioItem audioitem)
    {
        radio = radio44658;
        item = audioitem;
    }

    @Override
    public final void onStreamStatus(StreamStatus streamstatus)
    {
        radio.removeDialog(Radio44658.GETTING_TRACK_INFO_DIALOG_ID);
        radio.hideRefreshProgress();
        // Compares against StreamStatus.empty() by identity, so only null or that exact instance
        // takes this branch.
        if(streamstatus == null || streamstatus == StreamStatus.empty())
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else
        {
            String lineSeparator = System.getProperty("line.separator");
            // With a song title, the item title and song title are joined by a blank line, e.g.
            // "Station", two separators, then "Song".
            if(streamstatus.getSongTitle().length() > 0)
                radio.trackInfoTitle = (new StringBuilder(String.valueOf(item.getTitle()))).append(lineSeparator).append(lineSeparator).append(streamstatus.getSongTitle()).toString();
            else
                radio.trackInfoTitle = item.getTitle();
            StringBuilder builder = new StringBuilder();
            String statusText;
            if(streamstatus.getStatus() != 0)
                statusText = radio.getString(R.string.metadata_status_online);
            else
                statusText = radio.getString(R.string.metadata_status_offline);
            // Builds five lines joined by the platform line separator. They hold the online or
            // offline status (any nonzero getStatus counts as online), current and unique
            // listeners, peak listeners, max listeners and bitrate.
            radio.trackInfoShoutcast = builder.append(statusText).append(lineSeparator).append(radio.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(streamstatus.getCurrentListeners()), Integer.valueOf(streamstatus.getUniqueListeners())
            })).append(lineSeparator).append(radio.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(streamstatus.getPeakListeners())
            })).append(lineSeparator).append(radio.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(streamstatus.getMaxListeners())
            })).append(lineSeparator).append(radio.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(streamstatus.getBitrate())
            })).toString();
        }
        // Artist, album and year are cleared on every call, so values from an earlier item never
        // remain.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.updateNowPlaying();
        radio.showingTrackInfo = true;
        radio.savePlaybackState();
        radio.showDialog(Radio44658.TRACK_INFO_DIALOG_ID);
        // Logs the same event name as the metadata and fallback paths; only the label tells the
        // three apart.
        AnalyticsTracker.trackLegacyEvent("Radio", "Show Track Info", "7.html");
    }

    final Radio44658 radio;
    final AudioItem item;
}
