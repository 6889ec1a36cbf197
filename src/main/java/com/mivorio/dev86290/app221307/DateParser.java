package com.mivorio.dev86290.app221307;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the dates feeds give: RFC 822 (RSS pubDate, with or without the day name and seconds).
 */
final class DateParser {
    private static final String[] PATTERNS = {
        "EEE, d MMM yyyy HH:mm:ss z",
        "EEE, d MMM yyyy HH:mm z",
        "d MMM yyyy HH:mm:ss z",
        "d MMM yyyy HH:mm z",
    };

    private DateParser() {
    }

    /**
     * Null when the text is null, empty or in none of the formats. The whole text must match; a
     * day name that does not fit the date, as feeds sometimes give, is let pass.
     */
    static Date parse(String text) {
        if (text == null) {
            return null;
        }
        // Without the trim, surrounding whitespace, which is common in feed text, would fail the
        // full-length check.
        String trimmed = text.trim();
        for (String pattern : PATTERNS) {
            // Locale.US lets English day and month names parse whatever the device locale is. A
            // new format is made for each pattern because SimpleDateFormat keeps state.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(trimmed, position);
            // Trailing text fails every pattern. For example, "3 Jun 2008 11:05 GMT x" gives null.
            if (date != null && position.getIndex() == trimmed.length()) {
                return date;
            }
        }
        return null;
    }

    /**
     * How long before now the date was, e.g. "5 min. ago"; DateUtils shows a date more than a week
     * back as the date itself.
     */
    static String formatRelative(Context context, Date date, Date now) {
        // A minute is the smallest unit shown.
        return DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }
}
