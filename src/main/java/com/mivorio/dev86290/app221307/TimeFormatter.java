package com.mivorio.dev86290.app221307;

import java.util.Locale;

/**
 * Formats playback times for the screens: "m:ss" under an hour, "h:mm:ss" from an hour on.
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    /**
     * A position in milliseconds, as the player reports it.
     */
    public static String formatTime(int millis) {
        // The division truncates, so 65999 ms shows as "1:05".
        return formatDuration(millis / 1000);
    }

    /**
     * A length in seconds, as an episode's duration is stored.
     */
    public static String formatDuration(int seconds) {
        // For example, 3725 seconds gives "1:02:05", and 65 gives "1:05".
        int hours = seconds / 3600;
        int minutes = (seconds / 60) % 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }

    /**
     * How far seconds is into a duration of durationSeconds, as a whole percent with its sign,
     * e.g. "12%".
     */
    public static String formatProgress(int seconds, int durationSeconds) {
        // Integer division truncates: 30 of 240 seconds is 12.5 percent, shown as "12%".
        return (seconds * 100 / durationSeconds) + "%";
    }
}
