/*
 * Displays a single entry from the content provider row named by the launching intent's data URI,
 * then hands menu and dialog handling to shared helpers. onCreate fills the views from the first
 * row, using the row's link as the WebView base URL so relative links and images resolve against
 * it. Dialog id 0 is both built and refreshed by DialogFactory.
 */
package com.mivorio.dev304875.app305576;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * Shows one feed entry, addressed by the intent's data (a FeedContract row): its title, date and
 * HTML content, or its description when it has no content.
 */
public class RSSClassicContentActivity extends SherlockActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rss_classic_content);
        Cursor cursor = getContentResolver().query(getIntent().getData(), null, null, null, null);
        // Only the first row is read; if the query returns no rows, the views keep their layout
        // defaults.
        if(cursor.moveToFirst())
        {
            ((TextView)findViewById(R.id.title)).setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
            TextView date = (TextView)findViewById(R.id.date);
            date.setText(cursor.getString(cursor.getColumnIndexOrThrow("pubdate")));
            // A nonzero has_date shows the date, while 0 uses GONE so the empty slot takes no
            // space.
            date.setVisibility(cursor.getInt(cursor.getColumnIndexOrThrow("has_date")) != 0 ? View.VISIBLE : View.GONE);
            String html = cursor.getString(cursor.getColumnIndexOrThrow("content"));
            // Null or empty content falls back to the description column.
            if(html == null || html.equals(""))
                html = cursor.getString(cursor.getColumnIndexOrThrow("description"));
            ((WebView)findViewById(R.id.content)).loadDataWithBaseURL(cursor.getString(cursor.getColumnIndexOrThrow("link")), html, "text/html", "utf-8", null);
        }
        // The cursor is closed whether or not a row was found.
        cursor.close();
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
        // ActionBarHelper gets the first chance, and items it does not handle go to the
        // superclass.
        return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        // Only id 0 is built here; other ids use the default.
        return id == 0 ? DialogFactory.create(this) : super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if(id == 0)
            DialogFactory.prepare(dialog);
    }
}
