package com.mivorio.dev304875.app305576;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * Base of the feed list screens. It lists this feed's stored entries, asks RssService for the
 * feed on open and on refresh, follows the service's FEED_STARTING / FEED_PROCESSED broadcasts,
 * opens the content view on a tap and the entry's link on a long press.
 */
public abstract class RSSActivityBase extends SherlockActivity
{
    private static final String FEED_STARTING = "com.mivorio.dev304875.app305576.intent.action.FEED_STARTING";
    private static final String FEED_PROCESSED = "com.mivorio.dev304875.app305576.intent.action.FEED_PROCESSED";

    private FeedAdapter adapter;
    private long channelId;
    private int themeId = -1;

    private final BroadcastReceiver feedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Not filtered by URL: RssService sends FEED_PROCESSED once no request is left, with the
            // URL of the last one, and each screen re-queries only its own channel.
            if(FEED_STARTING.equals(intent.getAction()))
            {
                showRefreshing();
            } else
            {
                hideRefreshing();
                adapter.changeCursor(queryEntries());
            }
        }
    };

    protected abstract ContentState getContentState();
    protected abstract void setFeedAdapter(FeedAdapter adapter);
    protected abstract String getFeedUrl();
    protected abstract boolean isMediaEnabled();
    protected abstract boolean isFlickrEnabled();
    protected abstract int getRowLayout();
    protected abstract ListView getListView();
    protected abstract String getFeedType();
    protected abstract void showRefreshing();
    protected abstract void hideRefreshing();
    protected abstract Class getDetailActivityClass();

    private Cursor queryEntries()
    {
        return getContentResolver().query(FeedContract.CONTENT_URI, null, "channel_id=?", new String[] { String.valueOf(channelId) }, "pubdate DESC");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.initialize(this);
        themeId = ActionBarHelper.getThemeId(this);
        ActionBar bar = getSupportActionBar();
        if(bar != null)
        {
            ActionBarHelper.setHomeEnabled(bar, false);
            ActionBarHelper.applyTheme(bar, themeId);
        }

        // One channel per feed URL, so each screen lists only its own entries.
        channelId = getFeedUrl().hashCode();
        adapter = new FeedAdapter(this, getRowLayout(), queryEntries(), isMediaEnabled() || isFlickrEnabled());
        setFeedAdapter(adapter);

        IntentFilter filter = new IntentFilter(FEED_STARTING);
        filter.addAction(FEED_PROCESSED);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(feedReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(feedReceiver, filter);

        AdHelper.onCreate(this);
        refresh(false);
    }

    /**
     * Asks RssService for this screen's feed. Stored entries are listed at once; a forced
     * refresh (pull or menu) also shows the refreshing state before the service starts.
     */
    void refresh(boolean force)
    {
        if(force)
            showRefreshing();
        else
            adapter.changeCursor(queryEntries());
        Intent intent = new Intent(this, RssService.class);
        intent.putExtra("CHANNEL_ID", channelId);
        intent.putExtra("URL", getFeedUrl());
        intent.putExtra("MEDIA_SUPPORT", isMediaEnabled());
        intent.putExtra("FLICKR_ACTIVITY", isFlickrEnabled());
        intent.putExtra("YOU_TUBE_FEED", false);
        startService(intent);
    }

    /** The entry's row, or null for the header row or a position past the list. */
    private Cursor entryAt(int index)
    {
        Cursor cursor = adapter.getCursor();
        return index >= 0 && cursor != null && cursor.moveToPosition(index) ? cursor : null;
    }

    protected void onEntryClick(int index)
    {
        Cursor cursor = entryAt(index);
        if(cursor != null && getContentState() == ContentState.SHOW_RSS_CONTENT)
        {
            long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            startActivity(new Intent(this, getDetailActivityClass()).setData(ContentUris.withAppendedId(FeedContract.CONTENT_URI, id)));
        }
    }

    /** A long press opens the entry's link outside the app; an entry without link is ignored. */
    protected void onEntryLongClick(int index)
    {
        Cursor cursor = entryAt(index);
        String link = cursor != null ? cursor.getString(cursor.getColumnIndexOrThrow("link")) : null;
        if(link != null && !link.equals(""))
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        ActionBarHelper.inflateCommonMenu(getSupportMenuInflater(), menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == R.id.refresh)
        {
            refresh(true);
            return true;
        }
        return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        return id == 0 ? DialogFactory.create(this) : super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if(id == 0)
            DialogFactory.prepare(dialog);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        AdHelper.onStart(this);
        AnalyticsTracker.onActivityStart(this, getFeedType());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        AdHelper.onResume(this);
    }

    @Override
    protected void onPause()
    {
        AdHelper.pause();
        AdHelper.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        AdHelper.stop();
        AnalyticsTracker.onActivityStop(this);
    }

    @Override
    public void onBackPressed()
    {
        AdHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy()
    {
        unregisterReceiver(feedReceiver);
        adapter.changeCursor(null);
        AdHelper.onDestroy(this);
        super.onDestroy();
    }
}
