package com.mivorio.dev86290.app221307;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the dates feeds give: RFC 822 (RSS pubDate, with or without the day name and seconds)
 * and ISO 8601 (Atom, with or without time, fraction and zone).
 */
final class DateParser {
    private static final String[] PATTERNS = {
        "EEE, d MMM yyyy HH:mm:ss z",
        "EEE, d MMM yyyy HH:mm z",
        "d MMM yyyy HH:mm:ss z",
        "d MMM yyyy HH:mm z",
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
        "yyyy-MM-dd'T'HH:mm:ssXXX",
        "yyyy-MM-dd'T'HH:mmXXX",
        "yyyy-MM-dd'T'HH:mm:ss",
        "yyyy-MM-dd",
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
        String trimmed = text.trim();
        for (String pattern : PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(trimmed, position);
            if (date != null && position.getIndex() == trimmed.length()) {
                return date;
            }
        }
        return null;
    }

    /**
     * How long before now the date was, e.g. "5 min. ago" or "Yesterday"; a date more than a week
     * back shows as the date itself.
     */
    static String formatRelative(Context context, Date date, Date now) {
        if (now.getTime() - date.getTime() >= DateUtils.WEEK_IN_MILLIS) {
            return DateUtils.formatDateTime(context, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
        }
        return DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }
}
