/*
 * Opens HTTP GET connections with manual redirect handling, checks a response's content type
 * against a set, and streams a response body into a file. openConnection sets timeouts and
 * optional Accept and User-Agent headers on each hop and returns the first response that is not a
 * redirect. downloadToFile takes such a connection, rejects non-2xx codes, copies the body while
 * reporting progress and polling for cancel, and always disconnects, even when it throws.
 */
package com.mivorio.dev304875.app305576;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Locale;

/** Plain HTTP helpers for the downloader and the stream status lookup. */
final class HttpUtil {

    private HttpUtil() {
    }

    /**
     * Opens a GET connection and follows up to 5 redirects, http and https alike. Throws rather
     * than returning null.
     */
    static HttpURLConnection openConnection(String url, String accept, String userAgent, int connectMs, int readMs) throws IOException {
        URL u = new URL(url);
        // i runs from 0 to 5, so there are six requests at most: the first plus five redirects. A
        // sixth redirect ends in the IOException below.
        for (int i = 0; i <= 5; i++) {
            URLConnection c = u.openConnection();
            if (!(c instanceof HttpURLConnection)) {
                throw new IOException("Not an HTTP URL: " + u);
            }
            HttpURLConnection conn = (HttpURLConnection) c;
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(connectMs);
            conn.setReadTimeout(readMs);
            if (accept != null) {
                conn.setRequestProperty("Accept", accept);
            }
            if (userAgent != null) {
                conn.setRequestProperty("User-Agent", userAgent);
            }
            int code = conn.getResponseCode();
            String location = conn.getHeaderField("Location");
            // Any non-3xx code, or a 3xx without a Location header, is returned as is; the caller
            // reads it and must disconnect it.
            if (code < 300 || code > 399 || location == null) {
                return conn;
            }
            conn.disconnect();
            // A relative Location resolves against the current URL, keeping its scheme and host.
            u = new URL(u, location);
        }
        throw new IOException("Too many redirects: " + url);
    }

    /** Compares the content type without its parameters, lower-cased. */
    static boolean hasUnacceptableContentType(HttpURLConnection conn, Collection<String> types) throws IOException {
        String type = conn.getContentType();
        if (type == null) {
            return false;
        }
        int semi = type.indexOf(';');
        // For example, "Text/HTML; charset=utf-8" is compared as "text/html", so the set must hold
        // lower-case types without parameters. A response with no content type returns false.
        return types.contains((semi >= 0 ? type.substring(0, semi) : type).trim().toLowerCase(Locale.US));
    }

    /**
     * Writes the body to to+".part" and renames it to the target when complete, so a partial file
     * is never left at the target. A cancel deletes the part file and returns.
     */
    static void downloadToFile(HttpURLConnection conn, File to, ProgressListener listener) throws IOException {
        try {
            int code = conn.getResponseCode();
            // Integer division gives the status class: 204 gives 2 and passes, 304 gives 3 and
            // throws.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + conn.getURL());
            }
            // This is -1 when the length is unknown, and it is passed to the listener unchanged.
            long total = conn.getContentLengthLong();
            File part = new File(to.getPath() + ".part");
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            long bytes = 0;
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // Checked after each read and before writing, so the chunk read when a cancel
                    // is seen is not written.
                    if (listener.isCancelled()) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    bytes += n;
                    listener.onProgress(bytes, total);
                }
            } finally {
                out.close();
                in.close();
            }
            if (listener.isCancelled()) {
                part.delete();
                return;
            }
            // The old target is removed first, so the rename doesn't depend on replacing an
            // existing file.
            to.delete();
            if (!part.renameTo(to)) {
                throw new IOException("Cannot rename " + part + " to " + to);
            }
        } finally {
            conn.disconnect();
        }
    }
}
