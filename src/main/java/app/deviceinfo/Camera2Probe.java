/*
 * Lists cameras through the camera2 CameraManager without opening them, reading each camera's
 * characteristics instead. The sensor's active array size gives the resolution, and flash
 * availability and lens facing complete each CameraInfoEntry. CameraInfoCollector uses this path
 * on Lollipop and later.
 */
package app.deviceinfo;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class Camera2Probe {

    private static final String TAG = "r9.g";

    public static List<CameraInfoEntry> getCameras(final Context context) {
        final List<CameraInfoEntry> cameras = new ArrayList<>();

        final CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        // A CameraAccessException or SecurityException stops the scan where it happens. Entries
        // gathered before the error are still returned.
        try {
            final String cameraIds[] = cameraManager.getCameraIdList();
            for (final String cameraId : cameraIds) {
                final CameraCharacteristics camChars = cameraManager.getCameraCharacteristics(cameraId);
                final boolean hasFlash = camChars.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                // The active pixel array's width and height are used as the camera's resolution
                // and feed the megapixel figure in CameraInfoEntry.
                final Rect size = camChars.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

                cameras.add(new CameraInfoEntry(size.width(), size.height(), getLensFacing(camChars), hasFlash));
            }
        } catch (final CameraAccessException | SecurityException ex) {
            Log.d(TAG, ex.toString());
        }

        return cameras;
    }

    private static String getLensFacing(final CameraCharacteristics camChars) {
        final Integer lensFacing = camChars.get(CameraCharacteristics.LENS_FACING);
        switch (lensFacing) {
            case CameraCharacteristics.LENS_FACING_BACK:
                return "back";
            case CameraCharacteristics.LENS_FACING_FRONT:
                return "front";
            case CameraCharacteristics.LENS_FACING_EXTERNAL:
                return "external";
            default:
                // Facing values outside back, front and external are reported by number, for
                // example id=5.
                return "id=" + lensFacing;
        }
    }
}
