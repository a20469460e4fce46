/*
 * Immutable reading of a SHOUTCAST status page. parse strips the HTML head and every tag, splits
 * the rest into seven comma-separated fields and parses the first six as ints. Null, short or
 * non-numeric input yields the one shared EMPTY instance. The values are then read through plain
 * getters.
 */
package com.mivorio.dev304875.app305576;

import android.text.Html;

/**
 * One reading of a SHOUTCAST v1 status page (/7.html), whose body is
 * CURRENTLISTENERS,STREAMSTATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE.
 */
final class StreamStatus {
    /**
     * All-zero value with an empty title, returned for every input parse cannot read.
     */
    private static final StreamStatus EMPTY = new StreamStatus(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    private StreamStatus(int currentListeners, int status, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    /** The shared "no status" value; callers compare with ==. */
    static StreamStatus empty() {
        return EMPTY;
    }

    /** Reads the page body; anything that is not seven comma-separated fields gives empty(). */
    static StreamStatus parse(String body) {
        if (body == null) {
            return EMPTY;
        }
        // The limit of 7 keeps commas inside the song title: "5,1,9,32,7,128,Artist, Song" gives
        // f[6] = "Artist, Song". The head goes first so its title text does not join the fields.
        String[] f = body.replaceAll("(?s)<head>.*?</head>", "").replaceAll("<[^>]*>", "").trim().split(",", 7);
        if (f.length < 7) {
            return EMPTY;
        }
        try {
            // Each number is trimmed before parsing. The title's HTML entities are decoded by
            // Html.fromHtml, then the result is trimmed.
            return new StreamStatus(Integer.parseInt(f[0].trim()), Integer.parseInt(f[1].trim()),
                    Integer.parseInt(f[2].trim()), Integer.parseInt(f[3].trim()),
                    Integer.parseInt(f[4].trim()), Integer.parseInt(f[5].trim()),
                    Html.fromHtml(f[6]).toString().trim());
        } catch (NumberFormatException e) {
            return EMPTY;
        }
    }

    /** 0 = offline. */
    int getStatus() {
        return status;
    }

    String getSongTitle() {
        return songTitle;
    }

    int getCurrentListeners() {
        return currentListeners;
    }

    int getUniqueListeners() {
        return uniqueListeners;
    }

    int getPeakListeners() {
        return peakListeners;
    }

    int getMaxListeners() {
        return maxListeners;
    }

    /** In kbps. */
    int getBitrate() {
        return bitrate;
    }
}
