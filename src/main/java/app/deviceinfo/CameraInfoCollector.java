/*
 * Chooses a camera probe by platform level (camera2 from Lollipop, the legacy API from
 * Gingerbread) and writes each resulting entry as one JSON object in a JSONArray.
 */
package app.deviceinfo;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CameraInfoCollector {
    public static JSONArray getCameras(final Context context) throws JSONException {
        // Below Gingerbread neither probe runs, so this empty list produces an empty array.
        List<CameraInfoEntry> cameras = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cameras = Camera2Probe.getCameras(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            cameras = Camera1Probe.getCameras();
        }

        final JSONArray result = new JSONArray();

        for (final CameraInfoEntry cieb : cameras) {
            final JSONObject obj = new JSONObject();
            obj.put("widthPixels", cieb.widthPixels);
            obj.put("heightPixels", cieb.heightPixels);
            // megaPixels goes in as the preformatted string from CameraInfoEntry, not as a number.
            obj.put("megaPixels", cieb.megaPixels);
            obj.put("facing", cieb.facing);
            obj.put("hasFlash", cieb.hasFlash);
            result.put(obj);
        }

        return result;
    }
}
