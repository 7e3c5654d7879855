/*
 * Reports whether the device has a vibrator, as a JSON object.
 */
package app.deviceinfo;

import android.content.Context;
import android.os.Build;
import android.os.Vibrator;

import org.json.JSONException;
import org.json.JSONObject;

class VibratorInfo {

    public static JSONObject getVibratorInfo(final Context context) throws JSONException {
        final JSONObject result = new JSONObject();

        // hasVibrator exists from Honeycomb; on older levels the returned object is empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            result.put("hasVibrator", vibrator.hasVibrator());
        }

        return result;
    }
}
