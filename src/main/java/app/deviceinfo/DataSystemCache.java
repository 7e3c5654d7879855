/*
 * Reports when /data/system/cache/ was last modified, as UTC text from DateFormatter.
 * File.lastModified returns 0 when it can't read the time, and isChanged treats 0 as unset, so the
 * result is an empty string rather than the epoch date.
 */
package app.deviceinfo;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

class DataSystemCache {

    private static int defaultValue = 0;

    private static String formatIfChanged(final long time) {
        if (isChanged(time)) {
            return DateFormatter.formatDate(time);
        }
        return "";
    }

    private static boolean isChanged(final long time) {
        return time != defaultValue;
    }

    private static String getDataSystemCacheDate() {
        final File f = new File("/data/system/cache/");
        return formatIfChanged(f.lastModified());
    }

    public static JSONObject getDataSystemCacheInfo() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("dataSystemCacheDate", getDataSystemCacheDate());
        return obj;
    }
}
