package com.mivorio.dev304875.app305576;

/**
 * Receives a stream's status once a lookup finishes without being cancelled. The status may be
 * null or StreamStatus.empty().
 */
interface MetadataCallback {

    void onStreamStatus(StreamStatus status);

}
