/*
 * Shows one RSS feed in a pull-to-refresh list by supplying the values and views that
 * RSSActivityBase asks for: feed URL and type, row layout, the list, its adapter and the refresh
 * indicators. onCreate() sets up the layout, list, dividers and click listeners before calling the
 * base class. Clicks reach the base class with the position shifted by listOffset. The list's
 * scroll position goes into the instance state and is restored in onResume().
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

public class Rss46060 extends RSSActivityBase implements
AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	private PullToRefreshListView pullRefreshListView;
	private boolean mediaEnabled = true;
	private boolean flickrEnabled = false;
	ContentState contentType = ContentState.SHOW_RSS_CONTENT;
	private Parcelable listState = null;
	/**
	 * Decremented once in onCreate() to -1, and then added to every clicked position.
	 */
	private int listOffset = 0;
	private int layoutStyle = 0; // Original List Style is '0', New Card Style is '1'

	@Override
	protected final ContentState getContentState() {
		return contentType;
	}
	@Override
	protected final boolean isMediaEnabled() {
		return mediaEnabled;
	}
	@Override
	protected final boolean isFlickrEnabled() {
		return flickrEnabled;
	}
	@Override
	protected final void setFeedAdapter(FeedAdapter adapter) {
		// Skipped when the layout has no pull-to-refresh list or no list inside it.
		if(pullRefreshListView != null) {
			ListView listView = pullRefreshListView.getRefreshableView();
			if (listView != null)
			{
				listView.setAdapter(adapter);
			}
		}
	}
	@Override
	protected final int getRowLayout() {
		// With neither mode set, the plain entry row is used. Otherwise the media row is used,
		// which is the case with mediaEnabled set to true as it is here. layoutStyle 1 picks the card
		// variant of either.
		if ((mediaEnabled == false) && (flickrEnabled == false))
		{
			if (layoutStyle == 1) {
				return R.layout.rss_entry_row_card;
			} else {
				return R.layout.rss_entry_row;
			}
		}
		else
		{
			if (layoutStyle == 1) {
				return R.layout.rss_media_entry_row_card;
			} else {
				return R.layout.rss_media_entry_row;
			}
		}
	}
	@Override
	protected final String getFeedUrl() {
		// The feed address is read from a string resource each time it is asked for.
		return getString(R.string.Rss46060_rss_feed_url);
	}
	@Override
	protected final ListView getListView() {
		// Null until onCreate() has looked up the view, and null as well if the layout does not
		// contain it.
		return (pullRefreshListView != null) ? pullRefreshListView.getRefreshableView() : null;
	}
	@Override
	protected final String getFeedType() {
		return ("RSS");
	}
	@Override
	protected final void showRefreshing() {
		if(pullRefreshListView != null) {
			// Makes the refresh indicator visible even when the user did not pull the list.
			pullRefreshListView.setRefreshing();
		}
	}
	@Override
	protected final void hideRefreshing() {
		if(pullRefreshListView != null) {
			pullRefreshListView.onRefreshComplete();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout and list are set up before super.onCreate(), so getListView() and
		// setFeedAdapter() have a list to work on from then on.
		setContentView(R.layout.rss_list_rss46060);

		pullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Clicked positions are shifted back by one before use
		listOffset--;
		if(pullRefreshListView != null) {
			pullRefreshListView.setOnRefreshListener(
					new Rss46060RefreshListener(this) );

			ListView listView = pullRefreshListView.getRefreshableView();
			if (listView != null)
			{
				// Style 0 uses a 2-pixel divider in the list divider colour; style 1, the card
				// rows, uses no divider.
				if (layoutStyle == 0)
				{
					listView.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider_color)));
					listView.setDividerHeight(2);
				}
				else if (layoutStyle == 1)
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
	protected final Class getDetailActivityClass() {
		return RSSClassicContentActivity.class;
	}

	@Override
	public void onItemClick(AdapterView adapterView, View view, int position, long id) {
		// For example, a tap on list position 1 becomes entry 0 once listOffset is -1.
		onEntryClick(listOffset + position);
	}

	@Override
	public boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {
		onEntryLongClick(listOffset + position);
		// True marks the long press as handled, so the list does not also report an ordinary
		// click.
		return true;
	}

	@Override protected void onRestoreInstanceState(Bundle state)
	{
		// The state waits in the field until onResume(), where it is applied to the list and then
		// cleared.
		listState = state.getParcelable("listState");
		super.onRestoreInstanceState(state);
	}
	@Override protected void onResume()
	{
		if (listState != null)
		{
			if (pullRefreshListView != null)
			{
				ListView listView = pullRefreshListView.getRefreshableView();
				listView.onRestoreInstanceState(listState);
			}
			listState = null;
		}
		super.onResume();
	}
	@Override public void onSaveInstanceState(Bundle state)
	{
		super.onSaveInstanceState(state);

		// The last scrolled state of the ListView - if a ListView is in use
		if (pullRefreshListView != null)
		{
			ListView listView = pullRefreshListView.getRefreshableView();
			// Read after super, so listState holds the list's own current state; without a list,
			// the field's current value, possibly null, is what gets stored.
			listState = listView.onSaveInstanceState();
		}
		state.putParcelable("listState", listState);
	}
}
