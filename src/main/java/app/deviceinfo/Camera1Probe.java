/*
 * Lists cameras through the legacy android.hardware.Camera API, opening each camera index in turn
 * to read its parameters. For each camera it keeps the widest supported picture size and builds a
 * CameraInfoEntry from that size, the facing and flash support. CameraInfoCollector uses this path
 * from Gingerbread up to, but not including, Lollipop.
 */
package app.deviceinfo;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
class Camera1Probe {

    private static final String TAG = "r9.f";

    public static List<CameraInfoEntry> getCameras() {
        final List<CameraInfoEntry> cameras = new ArrayList<>();

        final int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera camera = null;
            // Tracks the widest size seen so far. It stays null when the camera lists no picture
            // sizes, and then no entry is added for that camera.
            Camera.Size lastSize = null;
            try {
                camera = Camera.open(i);
                final Camera.Parameters parameters = camera.getParameters();
                final List<Camera.Size> cameraSizes = parameters.getSupportedPictureSizes();

                for (int j = 0; j < cameraSizes.size(); j++) {
                    final Camera.Size newSize = cameraSizes.get(j);

                    // Strict greater-than keeps the first of several sizes that share a width; for
                    // example, 4000x3000 listed before 4000x2250 keeps 4000x3000.
                    if (lastSize == null || newSize.width > lastSize.width) {
                        lastSize = newSize;
                    }
                }

                if (lastSize != null) {
                    cameras.add(new CameraInfoEntry(lastSize.width, lastSize.height, getCameraFacing(i), hasFlashMode(parameters)));
                }
            } catch (final RuntimeException ex) {
                // A camera that fails to open or to report parameters is logged and skipped, and
                // the loop moves on to the next index.
                Log.d(TAG, ex.toString());
            } finally {
                // Releasing in finally frees the camera even after an exception, so later code can
                // open it again.
                if (camera != null) {
                    camera.release();
                }
            }
        }

        return cameras;
    }

    private static String getCameraFacing(final int i) {
        final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(i, cameraInfo);

        switch (cameraInfo.facing) {
            case Camera.CameraInfo.CAMERA_FACING_BACK:
                return "back";
            case Camera.CameraInfo.CAMERA_FACING_FRONT:
                return "front";
            default:
                // Unrecognized facing values are reported by their number, for example id=2.
                return "id=" + cameraInfo.facing;
        }
    }

    public static boolean hasFlashMode(final Camera.Parameters parameters) {
        final List<String> flashModes = parameters.getSupportedFlashModes();
        // Flash counts as present only when some mode other than off is listed. A null list, an
        // empty list or a single off mode all mean no flash.
        return flashModes != null && !flashModes.isEmpty() && !(flashModes.size() == 1 && flashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF));
    }
}
