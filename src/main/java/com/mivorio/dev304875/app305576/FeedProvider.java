/*
 * Stores feed entries in one SQLite table behind a content provider, with thumbnails kept as
 * separate files. insert works as an upsert keyed on channel_id, link and title. A path of the
 * form entries/<id> narrows query, update and delete to that row and ignores the caller's
 * selection. Queries with no sort order return the newest pubdate first, comparing it as text, so
 * dates must be stored in a form that sorts correctly as text.
 */
package com.mivorio.dev304875.app305576;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * SQLite store of feed entries behind FeedContract.CONTENT_URI. An entry saved again (same
 * channel, link and title) updates its row and keeps its _id. openFile gives a row's thumbnail
 * JPEG, kept in the cache directory.
 */
public final class FeedProvider extends ContentProvider
{
    private static final String TABLE = "entries";
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate()
    {
        // Creating the helper does not open the database; the first getReadableDatabase or
        // getWritableDatabase call opens it and runs onCreate if the file is new.
        helper = new SQLiteOpenHelper(getContext(), "rss.db", null, 1)
        {
            @Override
            public void onCreate(SQLiteDatabase db)
            {
                // has_date is an integer flag that FeedAdapter uses to hide the date, and a
                // non-empty thumb tells it that a JPEG exists for the row.
                db.execSQL("CREATE TABLE entries (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER, title TEXT, link TEXT, media_link TEXT, description TEXT, content TEXT, summary TEXT, pubdate TEXT, updated TEXT, thumb TEXT, has_date INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
            {
            }
        };
        return true;
    }

    /** CONTENT_URI/# addresses one row: its selection is "_id=?" with the id from the path. */
    private static boolean isRow(Uri uri)
    {
        return uri.getPathSegments().size() > 1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        return helper.getReadableDatabase().query(TABLE, projection, isRow(uri) ? "_id=?" : selection, isRow(uri) ? new String[] { uri.getLastPathSegment() } : selectionArgs, null, null, sortOrder != null ? sortOrder : "pubdate DESC");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        long id = -1;
        // Looks for an existing row with the same channel, link and title to choose between update
        // and insert.
        Cursor cursor = db.query(TABLE, new String[] { "_id" }, "channel_id=? AND link=? AND title=?",
                new String[] { values.getAsString("channel_id"), values.getAsString("link"), values.getAsString("title") }, null, null, null);
        if(cursor.moveToFirst())
            id = cursor.getLong(0);
        cursor.close();
        // A match keeps its _id and takes the new values. Otherwise db.insert returns the new id,
        // or -1 if the insert fails, and that value goes into the returned URI.
        if(id != -1)
            db.update(TABLE, values, "_id=?", new String[] { String.valueOf(id) });
        else
            id = db.insert(TABLE, null, values);
        return ContentUris.withAppendedId(FeedContract.CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return helper.getWritableDatabase().update(TABLE, values, isRow(uri) ? "_id=?" : selection, isRow(uri) ? new String[] { uri.getLastPathSegment() } : selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return helper.getWritableDatabase().delete(TABLE, isRow(uri) ? "_id=?" : selection, isRow(uri) ? new String[] { uri.getLastPathSegment() } : selectionArgs);
    }

    @Override
    public String getType(Uri uri)
    {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
    {
        File dir = new File(getContext().getCacheDir(), "rss_thumbs");
        dir.mkdirs();
        // The file is named by the row id in the URI: entries/42 maps to rss_thumbs/42.jpg in the
        // app cache. A mode such as "r" or "rw" is converted to open flags, and opening a missing
        // file for reading throws FileNotFoundException.
        return ParcelFileDescriptor.open(new File(dir, ContentUris.parseId(uri) + ".jpg"), ParcelFileDescriptor.parseMode(mode));
    }
}
