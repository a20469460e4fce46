package com.mivorio.dev304875.app305576;

import android.net.Uri;

/**
 * Address of the feed entries held by FeedProvider; a row is CONTENT_URI/_id.
 */
public final class FeedContract
{
    static final String AUTHORITY = "com.mivorio.dev304875.app305576.rss";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/entries");
}
