/*
 * Formats milliseconds as m:ss, or as h:mm:ss from one hour up: 3725000 gives "1:02:05". Zero and
 * negatives give "0:00".
 */
package com.mivorio.dev304875.app305576;

import java.util.Locale;

final class TimeFormatter {
    private TimeFormatter() {
    }

    static String format(int ms) {
        if (ms <= 0) {
            return "0:00";
        }
        int seconds = ms / 1000;
        int h = seconds / 3600;
        int m = (seconds / 60) % 60;
        int s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%d:%02d", m, s);
    }
}
