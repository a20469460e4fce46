/*
 * Static helpers for stream URLs and connectivity: resolving a possibly relative path against a
 * base, checking the active network type, and probing a URL with an HTTP HEAD request.
 */
package com.mivorio.dev304875.app305576;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public final class NetUtils {

	public static String resolveUrl(String urlOrPath, String baseUrl) {
        String newpath = "";

        // A null input returns "", and an absolute http, https or rtsp string is returned
        // unchanged.
        if (urlOrPath != null) {
            if ((urlOrPath.length() > 4 && "http:".equalsIgnoreCase(urlOrPath
                    .substring(0, 5))
                    || (urlOrPath.length() > 5 && "https:"
                            .equalsIgnoreCase(urlOrPath.substring(0, 6)))
                    || (urlOrPath.length() > 4 && "rtsp:"
                            .equalsIgnoreCase(urlOrPath.substring(0, 5))))) {
                newpath = urlOrPath;
            } else {
                try {
                    // Relative paths resolve against baseUrl: "track.mp3" with a base ending in
                    // "/dir/list.m3u" becomes ".../dir/track.mp3".
                    URI uri = new URI(baseUrl).resolve(new URI(urlOrPath));
                    if (uri != null) {
                        String resolved = uri.toString();
                        // A result that URLUtil rejects, like a syntax error, leaves the empty
                        // string as the answer.
                        if (URLUtil.isValidUrl(resolved)) {
                            newpath = resolved;
                        }
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
        }
        return newpath;
    }
	
	// True when connected, but not over a non-roaming Wi-Fi or Ethernet network.
	public static boolean isConnectedWithoutWifi(Context context) {
        // A null active network yields false; roaming Wi-Fi or Ethernet counts as connected
        // without Wi-Fi.
        NetworkInfo activeNetwork = getActiveNetworkInfo(context);
        if (!(activeNetwork != null && !activeNetwork.isRoaming() && (activeNetwork
                .getType() == ConnectivityManager.TYPE_ETHERNET || (activeNetwork
                .getType() == ConnectivityManager.TYPE_WIFI)))) {
            NetworkInfo network = getActiveNetworkInfo(context);
            return network != null ? network.isConnected() : false;
        }
        return false;
    }
	
	public static boolean isUrlReachable(String url) {
        // A null or empty URL returns false without opening any connection.
        boolean flag = url != null && url.length() > 0;
        if (flag) {
            HttpURLConnection connection = null;
            try {
                URL value = new URI(url).toURL();
                connection = (HttpURLConnection) value
                        .openConnection();
                // The request blocks on network I/O, so callers need a background thread on
                // Android.
                connection.setRequestMethod("HEAD");
                // Only status 200 counts as reachable; any other code, or any caught exception,
                // gives false.
                flag = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            } catch (URISyntaxException e) {
                flag = false;
                e.printStackTrace();
            } catch (MalformedURLException e) {
                flag = false;
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                flag = false;
                e.printStackTrace();
            } catch (IOException e) {
                flag = false;
                e.printStackTrace();
            } finally {
                // The connection is disconnected on every path, including failures.
                if (connection != null) {
                    connection.disconnect();
                }                
            }
        }
        return flag;
    }
	
	/**
	 * Returns null when there is no active network.
	 */
	private static NetworkInfo getActiveNetworkInfo(Context context) {
        return ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }
}
