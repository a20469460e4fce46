/*
 * Reads tags from one media path on an AsyncTask background thread and hands the resulting
 * MediaInfo to a MetadataListener on completion. Only the first parameter is used. Every failure
 * is printed and turned into MediaInfo.empty(), so the listener always receives a value unless the
 * task was cancelled.
 */
package com.mivorio.dev304875.app305576;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class PathMetadataTask extends AsyncTask<String, Integer, MediaInfo> implements
        TrackInfoLoader {

    private MetadataListener listener;

    public PathMetadataTask(MetadataListener metadataListener) {
        this.listener = metadataListener;
    }

    @Override
    protected MediaInfo doInBackground(String... params) {
        return extractMetadata(params);

    }

    private static MediaInfo extractMetadata(String[] params) {
        // A null or empty path skips the retriever entirely.
        if (params[0] == null || params[0].length() <= 0) {
            return MediaInfo.empty();
        }
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            metadataRetriever.setDataSource(params[0]);
            // Artist falls back to album artist when the artist tag is missing; every other field
            // is the raw string the retriever returns.
            final MediaInfoBuilder builder = new MediaInfoBuilder().setTitle(
                    metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .setArtist(
                            metadataRetriever
                                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? metadataRetriever
                                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                                    : metadataRetriever
                                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                    .setAlbum(
                            metadataRetriever
                                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .setYear(
                            metadataRetriever
                                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .setDuration(
                            metadataRetriever
                                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                    .setGenre(
                            metadataRetriever
                                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));

            return builder.build();

        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            // The retriever is released on every path, including after an early return.
            try {
                metadataRetriever.release();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return MediaInfo.empty();
    }

    @Override
    protected void onCancelled() {
        // Dropping the listener ensures a cancelled task never calls back.
        listener = null;
    }

    @Override
    protected void onPostExecute(MediaInfo mediaInfo) {
        // Runs on the thread that drives AsyncTask callbacks, and skips delivery if the task was
        // cancelled.
        if (!isCancelled() && listener != null) {
            listener.onMetadata(mediaInfo);
        }
    }
}
