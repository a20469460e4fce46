/*
 * Reads tag metadata from an asset file descriptor in the background and hands a MediaInfo to the
 * listener on the UI thread. doInBackground expects an AssetFileDescriptor as its first argument.
 * extractMetadata returns MediaInfo.empty() when the descriptor is null or the retriever throws a
 * runtime exception. Cancelling clears the listener, and onPostExecute checks isCancelled as well,
 * so a cancelled task delivers nothing.
 */
package com.mivorio.dev304875.app305576;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataTask extends AsyncTask implements TrackInfoLoader {

	private MetadataListener listener;

	public MetadataTask(final MetadataListener listener) {
		this.listener = listener;
	}
	
	private static MediaInfo extractMetadata(final AssetFileDescriptor... afd) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();

		if (afd[0] != null) {
			try {
				// The start offset and length limit reading to this asset's range within the
				// underlying file.
				retriever.setDataSource(afd[0].getFileDescriptor(), afd[0].getStartOffset(), afd[0].getLength());
				return (new MediaInfoBuilder()).setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)).
						setArtist((retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null) ?
								retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) :
									retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST)).
						setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)).
						setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)).
						setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)).
						setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
			} catch (IllegalArgumentException e) {
				// Both catches only print the trace, so a bad source ends in the empty result
				// below.
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			} finally {
				try {
					// Sits in finally so the retriever is freed after both success and failure;
					// release can declare IOException, which rethrow passes on unwrapped.
					retriever.release();
				} catch (IOException e) {
					// rethrow always throws; its RuntimeException return type only lets this line
					// be written as a throw.
					throw MetadataTask.<RuntimeException>rethrow(e);
				}
			}
		}

		return MediaInfo.empty();
	}
	
	@Override
	protected final Object doInBackground(Object[] afd) {
		// Only the first argument is used; the varargs call wraps it back into a one-element
		// array.
		return extractMetadata((AssetFileDescriptor) afd[0]);
	}

	@Override
	protected final void onCancelled() {
		listener = null;
	}
	
	@Override
	protected final void onPostExecute(Object info) {
		if (!isCancelled() && listener != null) {
			listener.onMetadata((MediaInfo)info);
		}
	}

	// Rethrows a checked exception unchanged without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
