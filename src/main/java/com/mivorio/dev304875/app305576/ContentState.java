package com.mivorio.dev304875.app305576;

/**
 * What a tap on a feed entry opens: SHOW_RSS_CONTENT opens the entry in the content view.
 */
enum ContentState
{
    SHOW_RSS_CONTENT
}
