/*
 * Provides one shared UTC formatter for epoch-millisecond times. formatDate is synchronized
 * because a single SimpleDateFormat, which isn't thread-safe, serves every caller.
 */
package app.deviceinfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

class DateFormatter {
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ");
    static {
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public static synchronized String formatDate(final long time) {
        return dateFormat.format(time);
    }
}
