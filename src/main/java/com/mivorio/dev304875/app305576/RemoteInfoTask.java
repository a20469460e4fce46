package com.mivorio.dev304875.app305576;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's SHOUTCAST status page (/7.html on the stream's host) off the main thread
 * and hands the status to the callback unless the task was cancelled. Any failure gives
 * StreamStatus.empty().
 */
final class RemoteInfoTask extends AsyncTask<String, Void, StreamStatus> implements TrackInfoLoader {
    private static final int MAX_CHARS = 8192;

    private MetadataCallback callback;

    RemoteInfoTask(MetadataCallback callback) {
        this.callback = callback;
    }

    @Override
    protected StreamStatus doInBackground(String... params) {
        try {
            URL stream = new URL(params[0]);
            if (!"http".equals(stream.getProtocol()) && !"https".equals(stream.getProtocol())) {
                return StreamStatus.empty();
            }
            // A SHOUTCAST v1 server sends the page, not audio, only to a browser's user agent.
            HttpURLConnection conn = HttpUtil.openConnection(new URL(stream, "/7.html").toString(), null, "Mozilla/5.0", 15000, 15000);
            try {
                InputStream in = conn.getInputStream();
                Reader reader = new InputStreamReader(in, "ISO-8859-1");
                StringBuilder body = new StringBuilder();
                char[] buffer = new char[1024];
                int n;
                while (body.length() < MAX_CHARS && (n = reader.read(buffer)) != -1) {
                    body.append(buffer, 0, n);
                }
                reader.close();
                return StreamStatus.parse(body.toString());
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return StreamStatus.empty();
    }

    @Override
    protected void onCancelled() {
        callback = null;
    }

    @Override
    protected void onPostExecute(StreamStatus status) {
        if (!isCancelled() && callback != null) {
            callback.onStreamStatus(status);
        }
    }
}
