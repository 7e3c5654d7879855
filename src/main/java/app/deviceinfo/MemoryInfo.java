/*
 * Reports the device's memory state as a JSON object in megabytes. It fills an
 * ActivityManager.MemoryInfo snapshot and converts each byte count with
 * MemoryUnits.bytesToMegabytes. It also adds the process heap limit from the runtime.
 */
package app.deviceinfo;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

class MemoryInfo {

    public static JSONObject getMemoryInfo(final Context context) throws JSONException {
        final JSONObject result = new JSONObject();
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills the object passed in; before this call its fields hold only their
        // default zeros.
        activityManager.getMemoryInfo(memoryInfo);

        result.put("availableMemoryMB", MemoryUnits.bytesToMegabytes(memoryInfo.availMem));
        result.put("lowMemoryThresholdMB", MemoryUnits.bytesToMegabytes(memoryInfo.threshold));
        // Kept as a boolean; only the byte counts go through MemoryUnits.
        result.put("isLowMemory", memoryInfo.lowMemory);
        // ActivityManager.MemoryInfo.totalMem exists from API 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            result.put("totalMemoryMB", MemoryUnits.bytesToMegabytes(memoryInfo.totalMem));
        }
        // The heap this app may grow to, not the device's memory.
        result.put("maxHeapMB", MemoryUnits.bytesToMegabytes(Runtime.getRuntime().maxMemory()));
        return result;
    }
}
