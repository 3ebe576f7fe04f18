/*
 * Cuts a millisecond count to whole seconds and formats it with two-digit fields, adding an
 * unpadded hour field only from 3600 seconds on.
 */
package unnamed;

import java.util.Locale;

/**
 * Player times. Positions and durations arrive in milliseconds and show as "mm:ss", or
 * "h:mm:ss" from one hour on; a negative value (no duration known) shows as "00:00".
 */
public class TimeFormatter {

    public static String formatTime(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            // Minutes wrap at 60 here: 3,725,000 ms is 3725 s, so 1 hour, 3725 / 60 % 60 = 2
            // minutes and 5 seconds, giving 1:02:05.
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String format(long millis) {
        return formatTime(millis);
    }

    /** A list row's duration, which is stored in seconds. */
    public static String formatDuration(int seconds) {
        // The 1000L multiplier makes the product long, so large second counts don't overflow int.
        return formatTime(seconds * 1000L);
    }
}
