/*
 * Classifies where a piece of audio comes from and answers the checks asked of it: live stream,
 * local, or a playlist to expand. fromType trusts the explicit type string first and looks at the
 * file text only when the type matches none of the known names.
 */
package com.mivorio.dev304875.app305576;

public enum AudioSource {
    ASSET, FILE, REMOTE, STREAM, PLAYLIST;

    public final boolean isLiveStream() {
        return this == STREAM;
    }

    public final boolean isLocal() {
        return this == ASSET || this == FILE;
    }

    public final boolean isExpandable() {
        return this == PLAYLIST;
    }

    static AudioSource fromType(String type, String file) {
        String t = type == null ? "" : type.trim().toLowerCase();
        if (t.equals("asset")) {
            return ASSET;
        } else if (t.equals("file")) {
            return FILE;
        } else if (t.equals("remote")) {
            return REMOTE;
        } else if (t.equals("stream") || t.equals("shoutcast")) {
            return STREAM;
        } else if (t.equals("playlist") || t.equals("m3u") || t.equals("pls")) {
            return PLAYLIST;
        }
        String f = file == null ? "" : file.trim().toLowerCase();
        if (f.startsWith("http://") || f.startsWith("https://")) {
            return f.endsWith(".m3u") || f.endsWith(".pls") ? PLAYLIST : STREAM;
        }
        // Any non-web file text starting with "/" is an absolute FILE path; everything else,
        // including a null or empty file, is ASSET.
        return f.startsWith("/") ? FILE : ASSET;
    }
}
