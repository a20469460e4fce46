package com.mivorio.dev304875.app305576;

/**
 * Called by PullToRefreshListView when a pull is released past its threshold.
 */
interface OnDoneListener
{
    void onDone();
}
