/*
 * Converts feed date strings into one UTC text form that sorts in the same order as the dates
 * themselves, and gives the current time in that form.
 */
package com.mivorio.dev304875.app305576;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Feed dates (RFC 822 and ISO 8601 / RFC 3339) in one sortable form, "yyyy-MM-dd HH:mm:ss" UTC.
 */
final class DateHelper
{
    /**
     * Patterns are tried in this order and the first that reads the whole string wins: RFC 822
     * forms with and without weekday and seconds, then ISO 8601 forms, then a bare date.
     */
    private static final String[] PATTERNS = {
        "EEE, d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm:ss zzz", "EEE, d MMM yyyy HH:mm Z", "EEE, d MMM yyyy HH:mm zzz",
        "d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss zzz", "d MMM yyyy HH:mm Z", "d MMM yyyy HH:mm zzz",
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mmXXX", "yyyy-MM-dd" };

    private static String format(Date date)
    {
        SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        out.setTimeZone(TimeZone.getTimeZone("UTC"));
        return out.format(date);
    }

    static String currentDate()
    {
        return format(new Date());
    }

    /**
     * Returns the trimmed input when no pattern reads all of it.
     */
    static String normalizeDate(String value)
    {
        String s = value.trim();
        for(String pattern : PATTERNS)
        {
            // SimpleDateFormat keeps state and is not thread-safe, so each call builds its own
            // instances instead of sharing one.
            SimpleDateFormat in = new SimpleDateFormat(pattern, Locale.US);
            // Patterns without a zone, such as yyyy-MM-dd, are read as UTC, so a bare date comes
            // out as midnight of that day.
            in.setTimeZone(TimeZone.getTimeZone("UTC"));
            ParsePosition position = new ParsePosition(0);
            Date date = in.parse(s, position);
            // The position check rejects partial matches: a valid date followed by extra text
            // fails every pattern, and the trimmed string is returned unchanged.
            if(date != null && position.getIndex() == s.length())
                return format(date);
        }
        return s;
    }
}
