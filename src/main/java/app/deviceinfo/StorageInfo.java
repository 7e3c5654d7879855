/*
 * Reports storage capacity and whether external storage is emulated, as one JSON object. On Nougat
 * and later it walks each storage volume, reads the volume's path by reflection, measures it with
 * StatFs, and sums removable volumes as external and the rest as internal. Both totals are
 * converted to megabytes through MemoryUnits. A volume that cannot be measured is reported to the
 * DataCollector and adds zero.
 */
package app.deviceinfo;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

class StorageInfo {

    private static final String TAG = "r9.c0";

    public static JSONObject getStorageInfo(final Context context, final DataCollector dataCollector) throws JSONException {
        final JSONObject result = new JSONObject();
        // getStorageVolumes needs Nougat, so below it both capacity keys are left out entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            final StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            long internalTotal = 0;
            long externalTotal = 0;
            for (final StorageVolume storageVolume : storageManager.getStorageVolumes()) {
                if (storageVolume.isRemovable()) {
                    externalTotal += getVolumeCapacity(storageVolume, dataCollector);
                } else {
                    internalTotal += getVolumeCapacity(storageVolume, dataCollector);
                }

            }
            result.put("maxInternalStorageMB", MemoryUnits.bytesToMegabytes(internalTotal));
            result.put("maxExternalStorageMB", MemoryUnits.bytesToMegabytes(externalTotal));
        }

        // Checked separately because isExternalStorageEmulated is available from Honeycomb, far
        // earlier than the volume list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            result.put("isExternalStorageEmulated", Environment.isExternalStorageEmulated());
        }

        return result;
    }

    private static long getVolumeCapacity(final StorageVolume storageVolume, final DataCollector dataCollector) {
        final String path = getVolumePath(storageVolume);
        long capacity = 0;
        try {
            final StatFs statFs = new StatFs(path);
            // getTotalBytes exists from API 18. The other branch casts block size to long before
            // multiplying so the product cannot overflow int; for example, 2,000,000 blocks of
            // 4096 bytes gives 8,192,000,000 bytes.
            if (Build.VERSION.SDK_INT >= 18) {
                capacity = statFs.getTotalBytes();
            } else {
                capacity = statFs.getBlockCount() * (long) statFs.getBlockSize();
            }
        } catch (final IllegalArgumentException iae) {
            dataCollector.addError("could not get storage capacity for: " + path);
            dataCollector.reportError(iae);
        }
        return capacity;
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static String getVolumePath(final StorageVolume storageVolume) {
        // Stays empty if the field is missing, inaccessible or null, and that empty path is what
        // StatFs then receives.
        String path = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // The volume path is not exposed publicly, so it is read through reflection
                final Field fld = StorageVolume.class.getDeclaredField("mPath");
                fld.setAccessible(true);
                final File fl = (File) fld.get(storageVolume);
                if (fl != null) {
                    path = fl.getPath();
                }
            } catch (final NoSuchFieldException ex) {
                Log.d(TAG, ex.getMessage());
            } catch (final IllegalAccessException iae) {
                Log.d(TAG, iae.getMessage());
            }
        }
        return path;
    }
}
