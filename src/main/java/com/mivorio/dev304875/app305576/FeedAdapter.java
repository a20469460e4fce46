/*
 * Fills each list row from a FeedProvider cursor: title, date and summary always, and for media
 * lists also a thumbnail read back through the provider's openFile for that row's _id. The date is
 * hidden when has_date is zero, and the thumbnail is hidden whenever no bitmap could be decoded.
 */
package com.mivorio.dev304875.app305576;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import java.io.InputStream;

/**
 * Binds FeedProvider rows to entry rows: title, date (hidden without one) and summary; media rows
 * also show the stored thumbnail.
 */
final class FeedAdapter extends ResourceCursorAdapter
{
    private final boolean mediaRows;

    /**
     * Flags of 0 register no content observer and turn off auto-requery; mediaRows decides whether
     * bindView loads thumbnails.
     */
    FeedAdapter(Context context, int layout, Cursor cursor, boolean mediaRows)
    {
        super(context, layout, cursor, 0);
        this.mediaRows = mediaRows;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        ((TextView)view.findViewById(R.id.title)).setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        TextView date = (TextView)view.findViewById(R.id.date);
        date.setText(cursor.getString(cursor.getColumnIndexOrThrow("pubdate")));
        date.setVisibility(cursor.getInt(cursor.getColumnIndexOrThrow("has_date")) != 0 ? View.VISIBLE : View.GONE);
        ((TextView)view.findViewById(R.id.summary)).setText(cursor.getString(cursor.getColumnIndexOrThrow("summary")));
        if(!mediaRows)
            return;
        // Starting from null means a recycled row never keeps an earlier row's image: a null
        // bitmap clears the view and hides it.
        Bitmap bitmap = null;
        String thumb = cursor.getString(cursor.getColumnIndexOrThrow("thumb"));
        // The thumb column only marks that an image exists; the bytes come from the provider by
        // row id. For example, row 12 opens CONTENT_URI/12, which is served from
        // rss_thumbs/12.jpg.
        if(thumb != null && !thumb.equals(""))
        {
            try
            {
                InputStream in = context.getContentResolver().openInputStream(ContentUris.withAppendedId(FeedContract.CONTENT_URI, cursor.getLong(cursor.getColumnIndexOrThrow("_id"))));
                // decodeStream returns null for data it cannot read, and a missing file throws
                // into the catch below; both leave the thumbnail hidden.
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch(Exception e)
            {
                // No stored image: the row shows no thumbnail.
            }
        }
        ImageView thumbnail = (ImageView)view.findViewById(R.id.thumbnail);
        thumbnail.setImageBitmap(bitmap);
        thumbnail.setVisibility(bitmap != null ? View.VISIBLE : View.GONE);
    }
}
