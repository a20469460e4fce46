/*
 * Handles one intent per call on the IntentService worker thread. It reads an audio item, an
 * optional asset folder and a ringtone type from the extras, then opens the track from assets, a
 * local file or a URL. It stores a copy as a MediaStore audio entry flagged for that type and
 * makes that entry the system default for the type. On success it broadcasts RINGTONE_SET; on any
 * exception it broadcasts ERROR with the message, both restricted to this app's package.
 */
package com.mivorio.dev304875.app305576;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies a track into the shared ringtone, notification or alarm folder through the MediaStore
 * and makes it the default sound of that type.
 */
public class SetRingtoneService extends IntentService {
    private static final String PREFIX = "com.mivorio.dev304875.app305576.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent == null ? null : (AudioItem) intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent == null ? null : intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // A missing type extra means ringtone. With no intent the type is 0, but the item is then
        // null, so the method goes straight to the ERROR broadcast.
        int type = intent == null ? 0 : intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        Intent reply;
        try {
            // Live-stream items are refused like a missing item and end in the ERROR broadcast.
            if (item == null || item.getAudioSource().isLiveStream()) {
                throw new IllegalArgumentException("No audio item");
            }
            // Any type other than alarm or notification, including 0, goes to the ringtones
            // folder.
            String dirName = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                    : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES;
            String uri = item.getUri();
            // The name is the text after the last '/': "music/a.mp3" gives "a.mp3". A uri with no
            // '/' is used whole, because lastIndexOf returns -1 and the substring starts at 0.
            String name = uri.substring(uri.lastIndexOf('/') + 1);
            InputStream in;
            // Assets are opened under the folder extra when it is non-empty: folder "tones" and
            // uri "a.mp3" open "tones/a.mp3".
            if (item.isAsset()) {
                in = getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + uri : uri);
            } else if (item.getAudioSource().isLocal()) {
                in = new FileInputStream(uri);
            } else {
                in = new URL(uri).openStream();
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            Uri added;
            // From API 29 the row is inserted first with a RELATIVE_PATH and the bytes are written
            // through the resolver. Before that, the file is written straight into the public
            // folder and then registered by its DATA path.
            if (Build.VERSION.SDK_INT >= 29) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, dirName);
                added = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                // A refused insert ends in the ERROR broadcast; the input is closed here because
                // copy never runs to close it.
                if (added == null) {
                    in.close();
                    throw new IllegalStateException("MediaStore refused " + name);
                }
                copy(in, getContentResolver().openOutputStream(added));
            } else {
                File dir = Environment.getExternalStoragePublicDirectory(dirName);
                dir.mkdirs();
                File to = new File(dir, name);
                copy(in, new FileOutputStream(to));
                values.put(MediaStore.MediaColumns.DATA, to.getAbsolutePath());
                added = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(to.getAbsolutePath()), values);
                // If the older insert returns no row, the plain file Uri becomes the default
                // instead.
                if (added == null) {
                    added = Uri.fromFile(to);
                }
            }
            RingtoneManager.setActualDefaultRingtoneUri(this, type, added);
            reply = new Intent(PREFIX + "RINGTONE_SET");
        } catch (Exception e) {
            reply = new Intent(PREFIX + "ERROR");
            // String.valueOf turns a null message into the text "null", so the extra is always
            // present.
            reply.putExtra("com.mivorio.dev304875.app305576.extra.ERROR_MESSAGE", String.valueOf(e.getMessage()));
        }
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        // setPackage limits the reply broadcast to this app.
        reply.setPackage(getPackageName());
        sendBroadcast(reply);
    }

    /**
     * Copies in 8 KiB blocks until read returns 0 or -1, then closes both streams in the finally
     * block, also when a read or write throws.
     */
    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
