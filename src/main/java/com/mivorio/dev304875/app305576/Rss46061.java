/*
 * Shows one RSS feed in a pull-to-refresh list and answers the hooks of RSSActivityBase with this
 * feed's URL, row layout, list view and refresh indicator. onCreate wires up the list before
 * handing over to the base class. Taps and long taps are shifted by itemOffset and passed to
 * onEntryClick and onEntryLongClick. The list's scroll position survives recreation:
 * onSaveInstanceState stores it under "listState", onRestoreInstanceState reads it back, and
 * onResume applies it once.
 */
package com.mivorio.dev304875.app305576;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

public class Rss46061 extends RSSActivityBase
implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
    private PullToRefreshListView pullRefreshListView;

    /**
     * Both flags decide the row layout in getRowLayout and are also reported to the base class
     * through isMediaEnabled and isFlickrEnabled.
     */
    private boolean mediaEnabled = true;
    private boolean flickrEnabled = false;

    ContentState contentState = ContentState.SHOW_RSS_CONTENT;
    private Parcelable savedListState = null;

    /**
     * Starts at 0 and becomes -1 in onCreate, so a tap at list position 3 reaches onEntryClick as
     * entry 2.
     */
    private int itemOffset = 0;
    private int viewStyle = 0;      // 0 = list rows, 1 = cards

    @Override
    protected final ContentState getContentState() { return contentState; }

    @Override
    protected final void setFeedAdapter(FeedAdapter adapter)
    {
        // The adapter is dropped when the layout has no pull-to-refresh list or that list has no
        // inner ListView.
        if(pullRefreshListView != null)
        {
            final ListView listView = pullRefreshListView.getRefreshableView();
            if(listView != null) listView.setAdapter(adapter);
        }
    }

    @Override
    protected final String getFeedUrl() { return getString(R.string.Rss46061_rss_feed_url); }

    @Override
    protected final boolean isMediaEnabled() { return mediaEnabled; }

    @Override
    protected final boolean isFlickrEnabled() { return flickrEnabled; }

    /**
     * Picks one of four layouts. Media rows are used whenever media or Flickr is on and plain rows
     * otherwise, each in its card form when viewStyle is 1; for example, mediaEnabled true with
     * viewStyle 0 gives rss_media_entry_row.
     */
    @Override
    protected final int getRowLayout() { return mediaEnabled || flickrEnabled ? (viewStyle == 1 ? R.layout.rss_media_entry_row_card : R.layout.rss_media_entry_row) : (viewStyle == 1 ? R.layout.rss_entry_row_card : R.layout.rss_entry_row); }

    /**
     * Returns null when onCreate found no pull-to-refresh list, so callers must cope with a
     * missing list.
     */
    @Override
    protected final ListView getListView() { return pullRefreshListView != null ? pullRefreshListView.getRefreshableView() : null; }

    @Override
    protected final String getFeedType() { return "RSS"; }

    @Override
    protected final void showRefreshing()
    {
        if(pullRefreshListView != null)
            pullRefreshListView.setRefreshing();
    }

    @Override
    protected final void hideRefreshing()
    {
        if(pullRefreshListView != null)
            pullRefreshListView.onRefreshComplete();
    }

    @Override
    protected final Class getDetailActivityClass()
    {
        return RSSClassicContentActivity.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The layout and listeners are set before super.onCreate, so any call the base class makes
        // to getListView or setFeedAdapter during its own onCreate already finds the list.
        setContentView(R.layout.rss_list_rss46061);

    	pullRefreshListView = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
        itemOffset--;   // List positions are passed on shifted by one
        if(pullRefreshListView != null)
        {
            pullRefreshListView.setOnRefreshListener(new Rss46061RefreshListener(this));

            final ListView listView = pullRefreshListView.getRefreshableView();
            if(listView != null)
            {
            	// Style 0 draws a 2-pixel divider in list_divider_color between rows and style 1
            	// removes the divider; any other value leaves the ListView's default.
            	if (viewStyle == 0)
            	{
            		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider_color)));
                    listView.setDividerHeight(2);
            	} else if (viewStyle == 1)
            	{
            		listView.setDivider(null);
                    listView.setDividerHeight(0);
            	}
                listView.setOnItemLongClickListener(this);
                listView.setOnItemClickListener(this);
            }
        }

        super.onCreate(savedInstanceState);
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.rss_list_options_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id)
    {
        onEntryClick(itemOffset + position);
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id)
    {
        // Returning true marks the long press as consumed, so Android does not also deliver a
        // normal click for it.
        onEntryLongClick(itemOffset + position);
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // The state is only stored here; it is applied to the list in onResume, which runs after
        // this method.
        savedListState = savedInstanceState.getParcelable("listState");

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        if(savedListState != null)
        {
            if(pullRefreshListView != null)
            {
                final ListView list = pullRefreshListView.getRefreshableView();
                list.onRestoreInstanceState(savedListState);
            }
            // Cleared so that later resumes keep the user's current scroll position instead of
            // jumping back.
            savedListState = null;
        }

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState )
    {
        super.onSaveInstanceState(savedInstanceState);

        if(pullRefreshListView != null)
        {
            final ListView list = pullRefreshListView.getRefreshableView();
            savedListState = list.onSaveInstanceState();
        }

        // When there is no list, whatever savedListState already holds, possibly null, is saved.
        savedInstanceState.putParcelable("listState", savedListState);
    }
}
