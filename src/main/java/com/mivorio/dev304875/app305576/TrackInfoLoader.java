package com.mivorio.dev304875.app305576;

/**
 * A running track-info lookup; the screens keep it only to cancel it.
 */
interface TrackInfoLoader {

    boolean cancel(boolean mayInterruptIfRunning);

}
