/*
 * Lists the device's sensors as a JSON array, one object per Sensor from SensorManager. Each
 * object holds the sensor's name, vendor, type code, version, range, resolution and power draw.
 */
package app.deviceinfo;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SensorInfo {

    /**
     * One object per sensor the device reports, in the order SensorManager lists them.
     */
    public static JSONArray getSensorInfo(final Context context) throws JSONException {
        final JSONArray result = new JSONArray();
        final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // A missing sensor service yields an empty array rather than an error.
        if (sensorManager == null) {
            return result;
        }
        // TYPE_ALL returns every sensor type in one list instead of querying each type.
        for (final Sensor sensor : sensorManager.getSensorList(Sensor.TYPE_ALL)) {
            final JSONObject item = new JSONObject();
            item.put("name", sensor.getName());
            item.put("vendor", sensor.getVendor());
            item.put("type", sensor.getType());
            item.put("version", sensor.getVersion());
            item.put("maximumRange", sensor.getMaximumRange());
            item.put("resolution", sensor.getResolution());
            // Power is the sensor's current draw in milliamps, as Sensor reports it.
            item.put("power", sensor.getPower());
            result.put(item);
        }
        return result;
    }
}
