/*
 * Receives the MediaInfo that PathMetadataTask extracts, delivered from its onPostExecute.
 */
package com.mivorio.dev304875.app305576;

public interface MetadataListener {

    void onMetadata(MediaInfo mediaInfo);

}
